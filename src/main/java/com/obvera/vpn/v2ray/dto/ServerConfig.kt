package com.obvera.vpn.v2ray.dto

import org.json.JSONObject

/**
 * One imported server. method is the cipher for ss and the user name for socks (empty when the line
 * names none).
 */
data class ServerConfig(
    val protocol: String,
    val remarks: String,
    val address: String,
    val port: Int,
    val method: String,
    val password: String,
    val subid: String
) {
    fun toJson(): String = JSONObject()
        .put("protocol", protocol).put("remarks", remarks).put("address", address).put("port", port)
        .put("method", method).put("password", password).put("subid", subid).toString()

    companion object {
        fun fromJson(json: String) = JSONObject(json).run {
            ServerConfig(
                getString("protocol"), getString("remarks"), getString("address"), getInt("port"),
                getString("method"), getString("password"), getString("subid")
            )
        }
    }
}

package com.obvera.vpn.v2ray.util

import com.obvera.vpn.v2ray.dto.ServerConfig
import java.net.URLDecoder

object AngConfigManager {
    /**
     * Imports one server URI a line (ss:// and socks://), skipping blank, unknown and broken lines, and
     * returns how many were stored. append=false empties the list first.
     */
    fun importBatchConfig(server: String?, subid: String, append: Boolean): Int {
        if (!append) MmkvManager.removeAllServer()
        var count = 0
        server?.lines()?.forEach { line ->
            parse(line.trim(), subid)?.let {
                MmkvManager.encodeServerConfig(it)
                count++
            }
        }
        return count
    }

    /**
     * ss://base64(method:password@host:port)#name or ss://base64(method:password)@host:port#name;
     * socks:// the same with user:password, the user part optional.
     */
    private fun parse(uri: String, subid: String): ServerConfig? {
        val protocol = uri.substringBefore("://", "")
        if (protocol != "ss" && protocol != "socks") return null
        val body = uri.substringAfter("://").substringBefore('#')
        val plain = if ('@' in body) Utils.decode(body.substringBefore('@')) + body.substring(body.indexOf('@'))
        else Utils.decode(body)
        val user = plain.substringBeforeLast('@', "")
        val hostPort = plain.substringAfterLast('@')
        val address = hostPort.substringBeforeLast(':', "")
        val port = hostPort.substringAfterLast(':').toIntOrNull()
        if (address.isEmpty() || port == null || port !in 1..65535) return null
        if (protocol == "ss" && ':' !in user) return null
        val remarks = URLDecoder.decode(uri.substringAfter('#', ""), "UTF-8")
        return ServerConfig(
            protocol, remarks, address, port, user.substringBefore(':'), user.substringAfter(':', ""), subid
        )
    }
}

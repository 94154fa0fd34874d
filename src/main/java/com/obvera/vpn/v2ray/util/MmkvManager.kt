package com.obvera.vpn.v2ray.util

import com.obvera.vpn.v2ray.dto.ServerConfig
import com.tencent.mmkv.MMKV
import org.json.JSONArray
import java.util.UUID

/** The server list: the guids in import order under "ANG_CONFIGS" of "MAIN", each config by guid. */
object MmkvManager {
    private const val KEY_ANG_CONFIGS = "ANG_CONFIGS"
    private val mainStorage get() = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE)
    private val serverStorage get() = MMKV.mmkvWithID("SERVER_CONFIG", MMKV.MULTI_PROCESS_MODE)

    fun decodeServerList(): MutableList<String> {
        val array = JSONArray(mainStorage.decodeString(KEY_ANG_CONFIGS) ?: "[]")
        return MutableList(array.length()) { array.getString(it) }
    }

    fun decodeServerConfig(guid: String): ServerConfig? =
        serverStorage.decodeString(guid)?.let { ServerConfig.fromJson(it) }

    /** The guid of the server selected on the main screen ("SELECTED_SERVER" of "MAIN"). */
    fun decodeSelectedGuid(): String? = mainStorage.decodeString("SELECTED_SERVER")

    fun decodeSelectedServer(): ServerConfig? = decodeSelectedGuid()?.let { decodeServerConfig(it) }

    fun encodeServerConfig(config: ServerConfig): String {
        val guid = UUID.randomUUID().toString().replace("-", "")
        serverStorage.encode(guid, config.toJson())
        mainStorage.encode(KEY_ANG_CONFIGS, JSONArray(decodeServerList() + guid).toString())
        return guid
    }

    fun removeAllServer() {
        decodeServerList().forEach { serverStorage.encode(it, null) }
        mainStorage.encode(KEY_ANG_CONFIGS, null)
    }
}

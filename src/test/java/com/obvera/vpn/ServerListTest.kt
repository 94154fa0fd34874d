package com.obvera.vpn

import com.obvera.vpn.v2ray.dto.ServerConfig
import com.obvera.vpn.v2ray.util.AngConfigManager
import com.obvera.vpn.v2ray.util.MmkvManager
import com.obvera.vpn.v2ray.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Test

class ServerListTest : AppTest() {
    private fun stored() = MmkvManager.decodeServerList().map { MmkvManager.decodeServerConfig(it) }

    @Test
    fun importStoresEachForm() {
        val list = servers(1080, 1081) + "socks://${b64("user:pass@127.0.0.1:1082")}#Socks"
        assertEquals(3, AngConfigManager.importBatchConfig(Utils.decode(b64(list)), "sub", false))
        assertEquals(
            listOf(
                ServerConfig("ss", "Server One", "127.0.0.1", 1080, "aes-256-gcm", "pw1", "sub"),
                ServerConfig("ss", "Server Two", "127.0.0.1", 1081, "chacha20-ietf-poly1305", "pw2", "sub"),
                ServerConfig("socks", "Socks", "127.0.0.1", 1082, "user", "pass", "sub")
            ), stored()
        )
    }

    @Test
    fun importSkipsOtherAndBrokenLinesAndEmptiesTheListFirst() {
        AngConfigManager.importBatchConfig(servers(1080, 1081), "", false)
        val list = "vmess://${b64("{}")}\nss://${b64("aes-256-gcm:pw@127.0.0.1")}#NoPort\n\n socks://${b64("127.0.0.1:1082")}#Open"
        assertEquals(1, AngConfigManager.importBatchConfig(list, "", false))
        assertEquals(listOf(ServerConfig("socks", "Open", "127.0.0.1", 1082, "", "", "")), stored())
    }

    @Test
    fun decodeTakesBothAlphabetsAndRefusesOtherText() {
        assertEquals("??>", Utils.decode("Pz8+\n"))
        assertEquals("??>", Utils.decode("Pz8-"))
        assertEquals("", Utils.decode("ss://not-base64"))
    }
}

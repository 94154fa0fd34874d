package com.obvera.vpn

import com.obvera.vpn.v2ray.util.MessageUtil
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket

class VpnTest : AppTest() {
    @Test
    fun connectReportsSpeedAndDisconnects() {
        val activity = main()
        val service = connect(activity)
        assertEquals("Status:Connected", activity.binding.tvStatus.text.toString())
        idle(3000)
        assertEquals("0.00 Mbps", activity.binding.tvSpeedDown.text.toString())
        activity.binding.btnBg.performClick()
        idle()
        assertEquals("Status:No Connected", activity.binding.tvStatus.text.toString())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun aNewScreenAsksTheRunningService() {
        connect(main())
        assertEquals("Status:Connected", main().binding.tvStatus.text.toString())
        assertEquals(11, answers().last().first)
    }

    @Test
    fun delayIsTimedAgainstTheSelectedServer() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use {
            remoteConfig(it.localPort, 1081)
            connect(main())
            assertTrue(awaitDelay(0).endsWith(" ms"))
        }
        MessageUtil.sendMsg2Service(app, 6, "")
        assertTrue(awaitDelay(1).startsWith("Failed"))
    }

    @Test
    fun startFailsWithoutTheSelectedConfig() {
        val activity = main()
        MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE).encode("SELECTED_SERVER", "missing")
        connect(activity)
        assertEquals(32, answers().last().first)
        assertEquals("Status:No Connected", activity.binding.tvStatus.text.toString())
    }

    /** The index-th answer 61, once the service's thread has sent it. */
    private fun awaitDelay(index: Int): String {
        repeat(500) {
            idle()
            answers().filter { it.first == 61 }.getOrNull(index)?.let { return it.second!! }
            Thread.sleep(10)
        }
        fail("no delay answer")
        return ""
    }
}

package com.obvera.vpn

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import com.obvera.vpn.ad.VpnBidding
import com.obvera.vpn.base.ActivityTaskManager
import com.obvera.vpn.base.BaseApplication
import com.obvera.vpn.ui.MainActivity
import com.obvera.vpn.v2ray.service.V2RayVpnService
import com.obvera.vpn.v2ray.util.MessageUtil
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import java.time.Duration
import java.util.Base64

/** Runs the app as Robolectric starts it, with a remote config of servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun remoteConfig() = remoteConfig(1080, 1081)

    /** The process-wide singletons outlive the test's Application: drop its observer and activities. */
    @After
    fun leaveTheProcess() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(BaseApplication.openAdManager)
        ActivityTaskManager.getInstance()?.exit()
    }

    /** Points the remote config at a new file and makes VpnBidding fetch it again. */
    fun remoteConfig(port1: Int, port2: Int, vararg values: String) {
        val list = b64(servers(port1, port2))
        val file = File.createTempFile("remote", ".properties")
        file.writeText((listOf("vpn_address=$list", "vpn_address_fb=$list") + values).joinToString("\n"))
        System.setProperty("remote.config", file.path)
        resetBidding()
    }

    /** VpnBidding outlives a test's Application: the next getInstance makes a new one, which syncs. */
    fun resetBidding() = VpnBidding::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    fun setSource() = app.getSharedPreferences("SP_NAME", 0).edit().putBoolean("SOURCE", true).commit()

    fun b64(text: String): String = Base64.getEncoder().encodeToString(text.toByteArray())

    fun servers(port1: Int, port2: Int) = "ss://${b64("aes-256-gcm:pw1@127.0.0.1:$port1")}#Server%20One\n" +
        "ss://${b64("chacha20-ietf-poly1305:pw2")}@127.0.0.1:$port2#Server%20Two\n"

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(600) }

    fun events(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    fun adsShown(): List<String> = ShadowLog.getLogsForTag("Ads").map { it.msg }

    /** The messages that reached the screen's action, with their content. */
    fun answers() = shadowOf(app).broadcastIntents.filter { it.action == MessageUtil.ACTION_ACTIVITY }
        .map { it.getIntExtra("key", 0) to it.getStringExtra("content") }

    /** Does the host's part of a service start that the app asked for. */
    fun runStartedService(): V2RayVpnService {
        val intent = shadowOf(app).nextStartedService
        return Robolectric.buildService(V2RayVpnService::class.java, intent).create().startCommand(0, 1).get()
            .also { idle() }
    }

    /** Taps the main button with the VPN consent given, as a user would. */
    fun connect(activity: MainActivity): V2RayVpnService {
        ShadowVpnService.setPrepareResult(null)
        activity.binding.btnBg.performClick()
        idle(600)
        return runStartedService()
    }
}

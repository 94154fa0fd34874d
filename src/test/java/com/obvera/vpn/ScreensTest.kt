package com.obvera.vpn

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import com.obvera.vpn.ui.ChangeServerActivity
import com.obvera.vpn.ui.MoreActivity
import com.obvera.vpn.ui.ResultActivity
import com.obvera.vpn.v2ray.service.V2RayVpnService
import com.obvera.vpn.v2ray.util.MmkvManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowVpnService

class ScreensTest : AppTest() {
    private fun startedService() = shadowOf(app).nextStartedService?.component?.className

    @Test
    fun changeServerPicksTheSecondAndRestarts() {
        val activity = main()
        activity.binding.change.performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, RESULT_OK, null)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        val change = Robolectric.buildActivity(ChangeServerActivity::class.java, pick).setup().get()
        assertTrue(change.binding.serverList.getChildAt(0).isSelected)
        change.binding.serverList.getChildAt(1).performClick()
        assertTrue(change.isFinishing)
        shadowOf(activity).receiveResult(pick, shadowOf(change).resultCode, shadowOf(change).resultIntent)
        idle(600)
        assertEquals("Server Two", activity.binding.tvServerName.text.toString())
        assertEquals(
            MmkvManager.decodeServerList()[1],
            MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE).decodeString("SELECTED_SERVER")
        )
        assertEquals(V2RayVpnService::class.java.name, startedService())
    }

    @Test
    fun menuOpensMoreWhoseBackShowsTheBackInterstitial() {
        val activity = main()
        activity.binding.menu.performClick()
        val more = Robolectric.buildActivity(MoreActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        more.binding.back.performClick()
        assertTrue(more.isFinishing)
        assertTrue("InterstitialAd shown over MoreActivity" in adsShown())
    }

    @Test
    fun connectWithSourceOpensResult() {
        setSource()
        val activity = main()
        connect(activity)
        val intent = shadowOf(activity).nextStartedActivity
        val result = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        idle()
        assertEquals("VPN connected: Server One", result.binding.tvResult.text.toString())
        assertEquals(1, result.binding.nativeAdView.childCount)
    }

    @Test
    fun securityDialogSureConnects() {
        setSource()
        main()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        ShadowVpnService.setPrepareResult(null)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(600)
        assertFalse(dialog.isShowing)
        assertEquals(V2RayVpnService::class.java.name, startedService())
        assertTrue(events().containsAll(listOf("showDialog", "showDialog_sure")))
    }

    @Test
    fun homeKeyAloneFinishesTheActivities() {
        val activity = main()
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"))
        idle()
        assertFalse(activity.isFinishing)
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        idle()
        assertTrue(activity.isFinishing)
    }
}

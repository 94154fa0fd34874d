/*
 * Drives the ad and remote-config paths of VpnBidding through a full app under Robolectric,
 * reading results from the Ads and FirebaseAnalytics log tags that AppTest collects. Each test
 * rewrites the remote config, which also drops the VpnBidding instance, so the next getInstance
 * syncs the new values.
 */
package com.obvera.vpn

import androidx.startup.InitializationProvider
import com.obvera.vpn.ad.VpnBidding
import com.obvera.vpn.base.BaseApplication
import com.obvera.vpn.ui.MainActivity
import com.obvera.vpn.v2ray.util.MessageUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.security.Permission

class AdsTest : AppTest() {
    @Test
    fun defaultBidRoutesInterstitials() {
        val activity = main()
        assertTrue("InterstitialAd shown over MainActivity" in adsShown())
        // Swapping default_bid after the first show must route the next interstitial to TopOn.
        remoteConfig(1080, 1081, "default_bid=TopOnBidding")
        VpnBidding.getInstance().showInterstitialAd(activity, "stop_vpn")
        idle()
        assertTrue("ATInterstitial shown over MainActivity" in adsShown())
        assertTrue("default_bid_TopOnBidding" in events())
    }

    @Test
    fun remoteValuesFallBackToDefaults() {
        remoteConfig(1080, 1081, "max_click=7")
        assertEquals("7", VpnBidding.getInstance().getConfigValue("max_click", "10"))
        // close_app_time is not in the file, so the given default comes back.
        assertEquals("120", VpnBidding.getInstance().getConfigValue("close_app_time", "120"))
        assertTrue(VpnBidding.getInstance().getConfigValue("first_inter_show", "1", "1"))
        assertTrue("sync_config_success" in events())
        // A path with no file behind it makes the next sync fail.
        System.setProperty("remote.config", "/nonexistent")
        resetBidding()
        VpnBidding.getInstance()
        assertTrue("sync_config_failed" in events())
    }

    @Test
    fun adClicksUpToMaxClickEndTheProcess() {
        remoteConfig(1080, 1081, "max_click=2")
        // The first child of the native frame is the ad view that the clicks are performed on.
        val ad = main().binding.nativeAdView.getChildAt(0)
        ad.performClick()
        assertFalse("max_click_main" in events())
        // Turns System.exit into a SecurityException so the test JVM survives. All other
        // permission checks pass, so the manager can be removed again.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertThrows(SecurityException::class.java) { ad.performClick() }
        } finally {
            System.setSecurityManager(null)
        }
        assertTrue("max_click_main" in events())
    }

    @Test
    fun foregroundShowsTheAppOpenAdAndBackgroundClosesTheVpn() {
        remoteConfig(1080, 1081, "close_app_time=1")
        // Runs androidx startup, which ProcessLifecycleOwner needs in order to see the app go to
        // background and foreground.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(600)
        controller.pause().stop()
        idle(3000)
        // Without the SOURCE preference, time in the background does not close the screen.
        assertFalse(controller.get().isFinishing)
        controller.restart().resume()
        idle()
        assertTrue("AppOpenAd shown over MainActivity" in adsShown())
        assertTrue(BaseApplication.openAdManager.isAdAvailable)
        setSource()
        controller.pause().stop()
        idle(3000)
        assertTrue(controller.get().isFinishing)
        assertTrue("application_close_vpn" in events())
        // Closing sends key 4, the stop message, to the service.
        assertTrue(shadowOf(app).broadcastIntents.any {
            it.action == MessageUtil.ACTION_SERVICE && it.getIntExtra("key", 0) == 4
        })
    }
}

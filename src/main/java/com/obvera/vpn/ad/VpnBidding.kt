/*
 * Routes every ad request and readiness check to one of two ad backends, chosen by the string in
 * currentBidding, and wraps remote configuration reads and analytics events for the rest of the
 * app. The single instance is built from the application context and calls syncConfig on creation.
 * That call sets currentBidding from the already-available "default_bid" value at once, and sets
 * it again when the fetch completes. increaseClick keeps a rolling click counter and ends the
 * process when the remote "max_click" limit is reached.
 */
package com.obvera.vpn.ad

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.FrameLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.obvera.vpn.base.BaseApplication
import c6.Logger
import x4.RemoteConfig
import x4.RemoteConfigSettings
import kotlin.system.exitProcess

/**
 * Every ad call routes to AdmobBidding only when currentBidding equals admobBidding exactly. Any
 * other value, including an unexpected remote "default_bid", routes to TopOnAdBidding.
 */
class VpnBidding private constructor(private val ctx: Context) {
    private val admobBidding = "AdmobBidding"
    private val topOnBidding = "TopOnBidding"
    /**
     * Both backends are constructed eagerly with the same context, whichever one currentBidding
     * later selects.
     */
    private val admobAd = AdmobBidding(ctx)
    private val topOnAd = TopOnAdBidding(ctx)
    private val remoteConfig = RemoteConfig.getInstance()
    /**
     * Starts as admobBidding, so AdmobBidding serves ads until configuration supplies a non-empty
     * "default_bid".
     */
    private var currentBidding = admobBidding

    /**
     * Property initializers and init blocks run in declaration order, so this must stay below
     * remoteConfig and currentBidding, which syncConfig uses.
     */
    init {
        syncConfig()
    }

    //点击计数
    private var clickCount = 0
    /**
     * Epoch milliseconds of the previous click; starting at 0 makes the first click reset the
     * count.
     */
    private var lastClickTime: Long = 0

    //点击的时候调用
    fun increaseClick(tag: String) {
        //一分钟后重置
        if (System.currentTimeMillis() - lastClickTime > 60 * 1000) {
            // The window is measured from the previous click, not the first one, so clicks 30 s
            // apart keep adding up with no limit on how long the chain lasts.
            clickCount = 0
        }
        lastClickTime = System.currentTimeMillis()
        clickCount++
        if (clickCount >= getConfigValue("max_click", "10").toInt()) {
            // With the default "10", the tenth click in such a chain logs "max_click_<tag>", waits
            // one second and ends the process with status 0. If the sleep is interrupted,
            // exitProcess is skipped and clickCount stays at or above the limit, so the next click
            // tries again.
            logEvent("max_click_$tag")
            try {
                Thread.sleep(1000)
                exitProcess(0)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    //获取远端配置值
    fun getConfigValue(key: String, defaultValue: String): String {
        try {
            // An empty remote value or an exception here both fall through to defaultValue, and
            // each read is logged as "<key>_value:<value>".
            val value = remoteConfig.getString(key)
            Logger.log("${key}_value:${value}")
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultValue
    }

    //判断远端配置值是否相等
    fun getConfigValue(key: String, value: String, defaultValue: String): Boolean {
        // The default replaces an empty remote value before comparing, so
        // getConfigValue("interstitial_back", "1", "1") is true when nothing is configured.
        return getConfigValue(key, defaultValue) == value
    }

    //广告是否可用
    fun isInterstitialAdReady(): Boolean {
        return if (currentBidding == admobBidding) {
            // AdmobBidding counts as ready when it holds a non-null mInterstitialAd, while
            // TopOnAdBidding is asked through its own isAdReady.
            admobAd.mInterstitialAd != null
        } else {
            topOnAd.mInterstitialAd.isAdReady
        }
    }

    //firebase自定义事件埋点
    fun logEvent(string: String) {
        Logger.log("firebase->${string}")
        // Sends the string as an event name with no parameters; callers build names by
        // concatenation, such as "default_bid_AdmobBidding".
        FirebaseAnalytics.getInstance(ctx).logEvent(string, null)
    }


    fun showNativeAd(activity: Activity, frameLayout: FrameLayout, tag: String, breath: Boolean = true) {
        if (currentBidding == admobBidding) {
            admobAd.showNativeAd(activity, frameLayout, tag, breath)
        } else {
            topOnAd.showNative(activity, frameLayout, tag, breath)
        }
    }

    //同步远端配置
    fun syncConfig() {
        val configSettings = RemoteConfigSettings.Builder()
            .setFetchIntervalSeconds(3600)
            .build()
        remoteConfig.setConfigSettings(configSettings)
        // The listener runs after the fetch finishes. On success, a non-empty "default_bid"
        // replaces currentBidding, and the logged event reports whichever value is then in effect.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val bid = remoteConfig.getString("default_bid")
                    if (!TextUtils.isEmpty(bid)) {
                        currentBidding = bid
                    }
                    logEvent("sync_config_success")
                    logEvent("default_bid_$currentBidding")
                } else {
                    logEvent("sync_config_failed")
                }
            }
        // Read right away, without waiting for the fetch, so calls made before the listener fires
        // use the already-available value; an empty value keeps the previous choice.
        val bid = remoteConfig.getString("default_bid")
        if (!TextUtils.isEmpty(bid)) {
            currentBidding = bid
        }
    }

    fun loadInterstitialAd(activity: Activity, tag: String) {
        if (currentBidding == admobBidding) {
            // Both branches pass a listener whose callbacks do nothing, so callers of this method
            // get no signal on load or close.
            admobAd.loadInterstitialAd(activity, tag, object : InterstitialAdListener {
                override fun onLoad() {

                }

                override fun onClose() {

                }

            })
        } else {
            topOnAd.loadATInterstitial(activity, tag, object : InterstitialAdListener {
                override fun onLoad() {

                }

                override fun onClose() {

                }

            })
        }
    }

    fun showInterstitialAd(activity: Activity, tag: String, flowStatus: Boolean = true) {
        if (currentBidding == admobBidding) {
            // Same do-nothing listeners as loadInterstitialAd; flowStatus goes unchanged to the
            // selected backend.
            admobAd.showInterstitialAd(activity, tag, object : InterstitialAdListener {
                override fun onLoad() {

                }

                override fun onClose() {

                }

            }, flowStatus)
        } else {
            topOnAd.showATInterstitial(activity, tag, object : InterstitialAdListener {
                override fun onLoad() {

                }

                override fun onClose() {

                }

            }, flowStatus)
        }
    }

    /**
     * Overload for callers that need load and close callbacks; the listener goes to whichever
     * backend currentBidding selects.
     */
    fun showInterstitialAd(
        activity: Activity,
        tag: String,
        interstitialAdListener: InterstitialAdListener,
        flowStatus: Boolean = true
    ) {
        if (currentBidding == admobBidding) {
            admobAd.showInterstitialAd(activity, tag, interstitialAdListener, flowStatus)
        } else {
            topOnAd.showATInterstitial(activity, tag, interstitialAdListener, flowStatus)
        }
    }

    fun reloadInterstitialAd(
        activity: Activity,
        tag: String,
        interstitialAdListener: InterstitialAdListener
    ) {
        // This always uses AdmobBidding, whatever currentBidding holds.
        admobAd.reloadInterstitialAd(activity, tag, interstitialAdListener)
    }


    companion object {
        @Volatile
        private var instance: VpnBidding? = null

        fun getInstance(): VpnBidding {
            if (instance == null) {
                // Reads BaseApplication.getInstance, so the application object must already be
                // constructed; its init block sets that value before onCreate, where this is first
                // called.
                instance = VpnBidding(BaseApplication.getInstance)
            }
            return instance!!
        }
    }
}

/*
 * Does for TopOn what AdmobBidding does for AdMob, with one difference in state. The single
 * ATInterstitial holds the loaded ad, so readiness is read from isAdReady. Its one listener, set
 * in init, serves every load and every show. Because that listener cannot tell callers apart,
 * showATInterstitial records the current tag and listener in showTag and showListener before
 * showing.
 */
package com.obvera.vpn.ad

import android.app.Activity
import android.content.Context
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import c6.f_2
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeNetworkListener
import com.obvera.vpn.R

/** Interstitial and native ads through TopOn, by the same rules as AdmobBidding. */
class TopOnAdBidding(private val context: Context) {
    private val interstitialId = "b0000000000001"
    private val nativeId = "b0000000000002"
    val mInterstitialAd = ATInterstitial(context, interstitialId)
    private val waiting = mutableListOf<(Boolean) -> Unit>()
    /**
     * Tag of the ad being shown. Clicks and the show event are counted under it, and the next show
     * overwrites it.
     */
    private var showTag = ""
    /**
     * The caller that gets onClose for the current show. It is cleared after it fires, so a later
     * close reaches no stale caller.
     */
    private var showListener: InterstitialAdListener? = null

    init {
        mInterstitialAd.setAdListener(object : ATInterstitialListener {
            override fun onInterstitialAdLoaded() = loadEnded(true)

            override fun onInterstitialAdLoadFail(adError: AdError) {
                f_2.b("topon interstitial failed: " + adError.fullErrorInfo)
                loadEnded(false)
            }

            override fun onInterstitialAdClicked(adInfo: ATAdInfo) {
                VpnBidding.getInstance().increaseClick(showTag)
            }

            override fun onInterstitialAdShow(adInfo: ATAdInfo) {
                VpnBidding.getInstance().logEvent("topon_inter_show_$showTag")
            }

            override fun onInterstitialAdClose(adInfo: ATAdInfo) {
                showListener?.onClose()
                showListener = null
                // Loads the next ad once this one closes; nobody waits on it.
                load {}
            }
        })
    }

    /** Loads an interstitial; every caller waiting for the load in flight hears whether it loaded. */
    private fun load(done: (Boolean) -> Unit) {
        waiting += done
        // Only the first waiter starts a load; later waiters share its result through loadEnded.
        if (waiting.size == 1) mInterstitialAd.load()
    }

    private fun loadEnded(loaded: Boolean) {
        // Copied and cleared first, so a callback that loads again starts a new request.
        val callers = waiting.toList()
        waiting.clear()
        callers.forEach { it(loaded) }
    }

    fun loadATInterstitial(activity: Activity, tag: String, listener: InterstitialAdListener) {
        load { if (it) listener.onLoad() }
    }

    /**
     * Shows the loaded ad and loads the next when it closes. With none loaded, flowStatus true shows one
     * when it arrives; false (the screen is closing) only starts a load and closes at once.
     */
    fun showATInterstitial(activity: Activity, tag: String, listener: InterstitialAdListener, flowStatus: Boolean) {
        if (mInterstitialAd.isAdReady) {
            // Set before show, so the shared listener's click, show and close callbacks use this
            // call's tag and listener.
            showTag = tag
            showListener = listener
            mInterstitialAd.show(activity)
        } else if (flowStatus) {
            // On success the retry finds isAdReady true and shows the ad. On failure the caller
            // gets onClose.
            load { if (it) showATInterstitial(activity, tag, listener, true) else listener.onClose() }
        } else {
            load {}
            listener.onClose()
        }
    }

    fun showNative(activity: Activity, frameLayout: FrameLayout, tag: String, breath: Boolean) {
        // lateinit lets the listener read native, which is only assigned after the constructor
        // returns.
        lateinit var native: ATNative
        native = ATNative(context, nativeId, object : ATNativeNetworkListener {
            override fun onNativeAdLoaded() {
                // With no ad to render, the frame keeps what it had.
                val nativeAd = native.nativeAd ?: return
                val adView = ATNativeAdView(activity)
                nativeAd.setNativeEventListener { _, _ -> VpnBidding.getInstance().increaseClick(tag) }
                nativeAd.renderAdContainer(adView, null)
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
                if (breath) adView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_anim))
                VpnBidding.getInstance().logEvent("topon_native_show_$tag")
            }

            override fun onNativeAdLoadFail(adError: AdError) {
                f_2.b("topon native failed: " + adError.fullErrorInfo)
            }
        })
        native.makeAdRequest()
    }
}

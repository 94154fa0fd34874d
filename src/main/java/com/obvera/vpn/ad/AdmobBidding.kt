/*
 * Wraps AdMob interstitial and native ads. Interstitial loads go through load, which queues
 * callers in waiting and lets only the first caller start a request. The result is stored in
 * mInterstitialAd and handed to every queued caller by loadEnded. showInterstitialAd takes that ad
 * and clears the field, then starts the next load when the ad closes or fails to show. Each
 * showNativeAd call builds its own loader and shares no state with the interstitial path.
 */
package com.obvera.vpn.ad

import android.app.Activity
import android.content.Context
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import c6.f_2
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdView
import com.obvera.vpn.R

/** Interstitial and native ads through AdMob. One interstitial load runs at a time. */
class AdmobBidding(private val context: Context) {
    private val interstitialId = "ca-app-pub-0000000000000000/0000000001"
    private val nativeId = "ca-app-pub-0000000000000000/0000000002"
    /**
     * The loaded ad that has not been shown yet. It is set only on a successful load and cleared
     * as soon as it is shown, so each ad shows once.
     */
    var mInterstitialAd: InterstitialAd? = null
    private val waiting = mutableListOf<(Boolean) -> Unit>()

    /** Loads an interstitial; every caller waiting for the load in flight hears whether it loaded. */
    private fun load(activity: Activity, done: (Boolean) -> Unit) {
        waiting += done
        // A load is already running, so this caller only joins the queue. If A and B both ask, the
        // list grows to 2, one request runs and both callbacks get its result.
        if (waiting.size > 1) return
        InterstitialAd.load(activity, interstitialId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                // Stored before the callbacks run, so a show retry waiting in the queue finds the
                // ad.
                mInterstitialAd = ad
                loadEnded(true)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                f_2.b("admob interstitial failed: " + loadAdError.message)
                loadEnded(false)
            }
        })
    }

    private fun loadEnded(loaded: Boolean) {
        // Copied and cleared before any callback runs, so a callback that calls load again starts
        // a fresh request instead of joining the finished one.
        val callers = waiting.toList()
        waiting.clear()
        callers.forEach { it(loaded) }
    }

    fun loadInterstitialAd(activity: Activity, tag: String, listener: InterstitialAdListener) {
        // onLoad runs only on success. A failed load tells this listener nothing.
        load(activity) { if (it) listener.onLoad() }
    }

    /** Calls onLoad once an interstitial is loaded or its load has ended, loaded or failed. */
    fun reloadInterstitialAd(activity: Activity, tag: String, listener: InterstitialAdListener) {
        if (mInterstitialAd != null) listener.onLoad() else load(activity) { listener.onLoad() }
    }

    /**
     * Shows the loaded ad and loads the next when it closes. With none loaded, flowStatus true shows one
     * when it arrives; false (the screen is closing) only starts a load and closes at once.
     */
    fun showInterstitialAd(activity: Activity, tag: String, listener: InterstitialAdListener, flowStatus: Boolean) {
        val ad = mInterstitialAd
        if (ad == null) {
            if (flowStatus) {
                // If several shows waited on one load, the first retry takes the ad, and later
                // retries find null and queue a new load.
                load(activity) { if (it) showInterstitialAd(activity, tag, listener, true) else listener.onClose() }
            } else {
                load(activity) {}
                listener.onClose()
            }
            return
        }
        // Cleared before showing, so a second show request during this one loads a new ad instead
        // of reusing this one.
        mInterstitialAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                VpnBidding.getInstance().increaseClick(tag)
            }

            override fun onAdDismissedFullScreenContent() {
                listener.onClose()
                load(activity) {}
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // A show failure is handled as a dismissal: the caller gets onClose and the next
                // ad loads.
                onAdDismissedFullScreenContent()
            }
        }
        VpnBidding.getInstance().logEvent("admob_inter_show_$tag")
        ad.show(activity)
    }

    fun showNativeAd(activity: Activity, frameLayout: FrameLayout, tag: String, breath: Boolean) {
        AdLoader.Builder(context, nativeId)
            .forNativeAd { nativeAd ->
                val adView = NativeAdView(activity)
                adView.setNativeAd(nativeAd)
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
                if (breath) adView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_anim))
                VpnBidding.getInstance().logEvent("admob_native_show_$tag")
            }
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    VpnBidding.getInstance().increaseClick(tag)
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}

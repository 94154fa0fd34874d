// Plain stand-in for TopOn's interstitial (see com/anythink/core/api/AdError.kt).
package com.anythink.interstitial.api

import android.app.Activity
import android.content.Context
import android.util.Log
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.core.api.answer

interface ATInterstitialListener {
    fun onInterstitialAdLoaded()
    fun onInterstitialAdLoadFail(adError: AdError)
    fun onInterstitialAdClicked(adInfo: ATAdInfo)
    fun onInterstitialAdShow(adInfo: ATAdInfo)
    fun onInterstitialAdClose(adInfo: ATAdInfo)
}

class ATInterstitial(context: Context, placementId: String) {
    private var listener: ATInterstitialListener? = null
    var isAdReady = false
        private set

    fun setAdListener(listener: ATInterstitialListener) {
        this.listener = listener
    }

    fun load() = answer {
        isAdReady = true
        listener?.onInterstitialAdLoaded()
    }

    fun show(activity: Activity) {
        if (!isAdReady) return
        isAdReady = false
        Log.i("Ads", "ATInterstitial shown over ${activity.javaClass.simpleName}")
        listener?.onInterstitialAdShow(ATAdInfo())
        listener?.onInterstitialAdClose(ATAdInfo())
    }
}

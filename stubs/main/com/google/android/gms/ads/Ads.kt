// Plain stand-in for Google's ad SDK (com.google.android.gms.ads): no ad network here. Every load is
// answered on the main looper with a blank ad; show() reports shown and then dismissed, as if the user
// closed it at once.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.nativead.NativeAd

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

/** The part that app-open and interstitial ads share here. */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        Log.i("Ads", "${javaClass.simpleName} shown over ${activity.javaClass.simpleName}")
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }
}

internal fun answer(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

class AdLoader private constructor(private val loaded: NativeAd.OnNativeAdLoadedListener, private val listener: AdListener) {
    fun loadAd(request: AdRequest) = answer { loaded.onNativeAdLoaded(NativeAd(listener)) }

    class Builder(context: Context, adUnitId: String) {
        private var loaded = NativeAd.OnNativeAdLoadedListener {}
        private var listener: AdListener = object : AdListener() {}
        fun forNativeAd(loaded: NativeAd.OnNativeAdLoadedListener) = apply { this.loaded = loaded }
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun build() = AdLoader(loaded, listener)
    }
}

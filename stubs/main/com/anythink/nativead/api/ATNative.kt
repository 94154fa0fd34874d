// Plain stand-in for TopOn's native ad (see com/anythink/core/api/AdError.kt): the view is a placeholder
// with the word "Ad"; a click on it reaches the ad's event listener.
package com.anythink.nativead.api

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.core.api.answer

interface ATNativeNetworkListener {
    fun onNativeAdLoaded()
    fun onNativeAdLoadFail(adError: AdError)
}

fun interface ATNativeEventListener {
    fun onAdClicked(view: ATNativeAdView, adInfo: ATAdInfo)
}

class ATNativeAdView(context: Context) : FrameLayout(context)

class NativeAd {
    private var listener: ATNativeEventListener? = null

    fun setNativeEventListener(listener: ATNativeEventListener) {
        this.listener = listener
    }

    fun renderAdContainer(view: ATNativeAdView, selfRenderView: View?) {
        view.removeAllViews()
        view.addView(TextView(view.context).apply {
            text = "Ad"
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.LTGRAY)
        })
        view.setOnClickListener { listener?.onAdClicked(view, ATAdInfo()) }
    }
}

class ATNative(context: Context, placementId: String, private val listener: ATNativeNetworkListener) {
    var nativeAd: NativeAd? = null
        private set

    fun makeAdRequest() = answer {
        nativeAd = NativeAd()
        listener.onNativeAdLoaded()
    }
}

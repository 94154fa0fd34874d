// Plain stand-in for Google's native ad and its view (see ../Ads.kt): the view is a
// placeholder with the word "Ad"; a click on it reaches the AdLoader's AdListener.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener

class NativeAd(internal val listener: AdListener) {
    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

class NativeAdView(context: Context) : FrameLayout(context) {
    fun setNativeAd(ad: NativeAd) {
        removeAllViews()
        addView(TextView(context).apply {
            text = "Ad"
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.LTGRAY)
        })
        setOnClickListener { ad.listener.onAdClicked() }
    }
}

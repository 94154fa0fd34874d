/*
 * Inflates activity_result without a parent and exposes its two views.
 */
package com.obvera.vpn.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obvera.vpn.R

/** Written by hand in the shape of a generated view binding for R.layout.activity_result. */
class ActivityResultBinding private constructor(override val root: View) : ViewBinding {
    val tvResult: TextView = root.findViewById(R.id.tv_result)
    /**
     * Passed to VpnBidding.showNativeAd as the ad's container.
     */
    val nativeAdView: FrameLayout = root.findViewById(R.id.native_ad_view)

    companion object {
        // Static so that inflateWithGeneric can call it by reflection.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityResultBinding(inflater.inflate(R.layout.activity_result, null, false))
    }
}

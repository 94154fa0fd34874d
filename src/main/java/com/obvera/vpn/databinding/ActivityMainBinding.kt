/*
 * Inflates activity_main without a parent and exposes its views as typed fields, each looked up
 * once when the binding is built.
 */
package com.obvera.vpn.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obvera.vpn.R

/** Written by hand in the shape of a generated view binding for R.layout.activity_main. */
class ActivityMainBinding private constructor(override val root: View) : ViewBinding {
    /**
     * These are non-null fields. If the layout lacks one of these ids, findViewById gives null and
     * building the binding throws.
     */
    val change: TextView = root.findViewById(R.id.change)
    val btnBg: FrameLayout = root.findViewById(R.id.btn_bg)
    val menu: TextView = root.findViewById(R.id.menu)
    val line: View = root.findViewById(R.id.line)
    val tvServerName: TextView = root.findViewById(R.id.tv_server_name)
    val tvSpeedUp: TextView = root.findViewById(R.id.tv_speed_up)
    val tvSpeedDown: TextView = root.findViewById(R.id.tv_speed_down)
    val onBg: View = root.findViewById(R.id.on_bg)
    val chronometer: Chronometer = root.findViewById(R.id.chronometer)
    val tvSwitch: TextView = root.findViewById(R.id.tv_switch)
    val tvStatus: TextView = root.findViewById(R.id.tv_status)
    val nativeAdView: FrameLayout = root.findViewById(R.id.native_ad_view)

    companion object {
        // Keeps inflate a static Java method, which inflateWithGeneric finds by reflection and
        // calls with no receiver.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}

package com.obvera.vpn.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.obvera.vpn.R

/** Written by hand in the shape of a generated view binding for R.layout.activity_change_server. */
class ActivityChangeServerBinding private constructor(override val root: View) : ViewBinding {
    val serverList: LinearLayout = root.findViewById(R.id.server_list)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityChangeServerBinding(inflater.inflate(R.layout.activity_change_server, null, false))
    }
}

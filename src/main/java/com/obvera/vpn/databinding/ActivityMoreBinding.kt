package com.obvera.vpn.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obvera.vpn.R

/** Written by hand in the shape of a generated view binding for R.layout.activity_more. */
class ActivityMoreBinding private constructor(override val root: View) : ViewBinding {
    val back: TextView = root.findViewById(R.id.back)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityMoreBinding(inflater.inflate(R.layout.activity_more, null, false))
    }
}

package com.obvera.vpn.ui

import com.obvera.vpn.ad.VpnBidding
import com.obvera.vpn.base.BaseActivity
import com.obvera.vpn.databinding.ActivityResultBinding
import com.obvera.vpn.v2ray.util.MmkvManager

/** Opened after a connect: says that the VPN is connected, with the selected server, and a native ad. */
class ResultActivity : BaseActivity<ActivityResultBinding>() {
    override fun init() {
        val server = MmkvManager.decodeSelectedServer()
        binding.tvResult.text = "VPN connected: ${server?.remarks.orEmpty()}"
        VpnBidding.getInstance().showNativeAd(this, binding.nativeAdView, "result")
    }
}

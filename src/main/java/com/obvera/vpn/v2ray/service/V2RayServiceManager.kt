package com.obvera.vpn.v2ray.service

import android.content.Context
import android.content.Intent
import com.obvera.vpn.v2ray.util.MmkvManager

object V2RayServiceManager {
    /** Starts the VPN service when a server is selected (MmkvManager.decodeSelectedGuid). */
    fun startV2Ray(context: Context) {
        if (MmkvManager.decodeSelectedGuid().isNullOrEmpty()) {
            return
        }
        context.startService(Intent(context, V2RayVpnService::class.java))
    }
}

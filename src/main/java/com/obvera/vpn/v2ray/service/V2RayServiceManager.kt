package com.obvera.vpn.v2ray.service

import android.content.Context
import android.content.Intent
import com.tencent.mmkv.MMKV

object V2RayServiceManager {
    /** Starts the VPN service when a server is selected ("SELECTED_SERVER" of MMKV "MAIN"). */
    fun startV2Ray(context: Context) {
        if (MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE).decodeString("SELECTED_SERVER").isNullOrEmpty()) {
            return
        }
        context.startService(Intent(context, V2RayVpnService::class.java))
    }
}

package com.obvera.vpn.v2ray.util

import android.content.Context
import android.content.Intent

/**
 * Broadcasts inside the app's package between the screen and the VPN service. The int extra "key" is
 * the message, the String extra "content" its text. To the service: 1 ask the state, 4 stop, 6 time
 * the selected server. To the screen: 11/12 running or not, 31/32 started or failed, 41 stopped,
 * 61 the delay, 73/74 upload and download speed.
 */
object MessageUtil {
    const val ACTION_SERVICE = "com.obvera.vpn.v2ray.action.service"
    const val ACTION_ACTIVITY = "com.obvera.vpn.v2ray.action.main.activity"

    fun sendMsg2Service(context: Context, what: Int, content: String) = send(context, ACTION_SERVICE, what, content)

    fun sendMsg2UI(context: Context, what: Int, content: String) = send(context, ACTION_ACTIVITY, what, content)

    private fun send(context: Context, action: String, what: Int, content: String) {
        context.sendBroadcast(
            Intent(action).setPackage(context.packageName).putExtra("key", what).putExtra("content", content)
        )
    }
}

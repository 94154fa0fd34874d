package com.obvera.vpn.v2ray.util

import android.content.Context
import android.content.Intent

/**
 * Broadcasts inside the app's package between the screen and the VPN service. The int extra "key" is
 * the message, the String extra "content" its text.
 */
object MessageUtil {
    const val ACTION_SERVICE = "com.obvera.vpn.v2ray.action.service"
    const val ACTION_ACTIVITY = "com.obvera.vpn.v2ray.action.main.activity"

    // To the service: 1 ask the state, 4 stop, 6 time the selected server.
    const val MSG_REGISTER_CLIENT = 1
    const val MSG_STATE_STOP = 4
    const val MSG_MEASURE_DELAY = 6

    // To the screen: 11/12 running or not, 31/32 start done or failed, 41 stopped, 61 the delay,
    // 73/74 upload and download speed.
    const val MSG_STATE_RUNNING = 11
    const val MSG_STATE_NOT_RUNNING = 12
    const val MSG_STATE_START_SUCCESS = 31
    const val MSG_STATE_START_FAILURE = 32
    const val MSG_STATE_STOP_SUCCESS = 41
    const val MSG_MEASURE_DELAY_SUCCESS = 61
    const val MSG_SPEED_UP = 73
    const val MSG_SPEED_DOWN = 74

    fun sendMsg2Service(context: Context, what: Int, content: String) = send(context, ACTION_SERVICE, what, content)

    fun sendMsg2UI(context: Context, what: Int, content: String) = send(context, ACTION_ACTIVITY, what, content)

    private fun send(context: Context, action: String, what: Int, content: String) {
        context.sendBroadcast(
            Intent(action).setPackage(context.packageName).putExtra("key", what).putExtra("content", content)
        )
    }
}

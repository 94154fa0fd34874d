package com.obvera.vpn.v2ray.util

import android.content.Context
import java.util.Base64

object Utils {
    /**
     * Decodes base64 as server subscriptions use it: the standard or URL-safe alphabet, padding
     * optional, line breaks ignored. Text that is not base64 gives "".
     */
    fun decode(text: String?): String {
        val compact = text?.replace(Regex("\\s"), "") ?: return ""
        for (decoder in arrayOf(Base64.getDecoder(), Base64.getUrlDecoder())) {
            try {
                return String(decoder.decode(compact))
            } catch (e: IllegalArgumentException) {
            }
        }
        return ""
    }

    fun stopVService(context: Context) {
        MessageUtil.sendMsg2Service(context, 4, "")
    }
}

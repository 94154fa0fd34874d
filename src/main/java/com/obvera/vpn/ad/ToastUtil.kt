/*
 * Offers a show call whose body is empty, so nothing is displayed.
 */
package com.obvera.vpn.ad

import android.content.Context

object ToastUtil {

    fun show(context: Context?, text: String?) {
    }
}

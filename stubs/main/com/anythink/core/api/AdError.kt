// Plain stand-in for TopOn's ad SDK (com.anythink): no ad network here. Every load is answered on the
// main looper with a blank ad; show() reports shown and then closed, as if the user closed it at once.
package com.anythink.core.api

import android.os.Handler
import android.os.Looper

class AdError(val fullErrorInfo: String)

class ATAdInfo

fun answer(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

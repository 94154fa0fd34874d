/*
 * onLoad reports an interstitial load; onClose lets the caller continue.
 */
package com.obvera.vpn.ad

interface InterstitialAdListener {
    fun onLoad()
    fun onClose()
}

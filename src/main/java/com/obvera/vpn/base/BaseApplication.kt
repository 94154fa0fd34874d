/*
 * Application entry point. It sets up logging, an SDK, per-process WebView storage, the ad router,
 * MMKV storage and the open-ad manager, then listens for home-key presses. The companion's
 * instance is set in the init block at construction, so BaseApplication.getInstance already works
 * during onCreate, which VpnBidding.getInstance relies on. A home-key press finishes every
 * activity tracked by ActivityTaskManager.
 */
package com.obvera.vpn.base

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.webkit.WebView
import c6.LogAdapter
import c6.LogConfig
import c6.Logger
import com.tencent.mmkv.MMKV
import com.obvera.vpn.ad.OpenAdManager
import com.obvera.vpn.ad.VpnBidding
import v2.SdkInit

class BaseApplication : Application() {
    companion object {
        private lateinit var instance: Application
        /**
         * Throws UninitializedPropertyAccessException if read before this application object is
         * constructed.
         */
        val getInstance get() = instance
        /**
         * Assigned in onCreate; reading it before then throws.
         */
        lateinit var openAdManager: OpenAdManager
    }

    private var homeKeyReceiver: HomeKeyReceiver? = null

    class HomeKeyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent.action) {
                val reason = intent.getStringExtra("reason")
                Logger.log("reason:$reason")
                // Only the "homekey" reason ends the activities; other reasons for closing system
                // dialogs are just logged.
                if ("homekey" == reason) {
                    //退出home菜单栏，退出程序
                    ActivityTaskManager.getInstance()?.exit()
                }
            }
        }
    }

    init {
        instance = this@BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        initLog()
        SdkInit.init(this)
        initWebViewDataDirectory()
        //初始化VpnBidding
        VpnBidding.getInstance()
        MMKV.initialize(this)
        //初始化OpenAdManager
        openAdManager = OpenAdManager(this)

        //监听home键
        registerHomeKeyReceiver()
    }

    //注册用来接收home键的BroadcastReceiver
    private fun registerHomeKeyReceiver() {
        homeKeyReceiver = HomeKeyReceiver()
        val filter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        registerReceiver(homeKeyReceiver, filter)
    }

    private fun initWebViewDataDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Resolves to Application.getProcessName, available from Android 9, not the top-level
            // helper that takes a pid. Each process gets its own WebView data directory suffix,
            // which Android 9 requires when several processes use WebView.
            val processName = getProcessName()
            WebView.setDataDirectorySuffix(processName)
        }
    }

    private fun initLog() {
        val config = LogConfig
            .newBuilder()
            .setEnable(false)
            .setLevel(0)
            .setMethodCount(7)
            .setTag(packageName)
            .build()

        val printer = object : LogAdapter(config) {
            // This adapter reports every priority and tag as not loggable.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        }
        Logger.addAdapter(printer)
    }
}

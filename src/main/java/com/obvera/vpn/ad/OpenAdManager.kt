/*
 * Keeps at most one app-open ad cached and shows it when the whole process returns to the
 * foreground, as long as the ad is under four hours old and the tracked activity is not on a skip
 * list. The constructor registers the instance both as an activity-lifecycle callback and as a
 * process lifecycle observer. Activity callbacks keep currentActivity up to date and mirror
 * created and destroyed activities into ActivityTaskManager. On process stop, a countdown starts
 * that may exit every activity and stop the VPN service. A later process start sets appStatus, so
 * the pending finish does nothing.
 */
package com.obvera.vpn.ad

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import c6.f_2
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.obvera.vpn.base.ActivityTaskManager
import com.obvera.vpn.ui.MainActivity
import com.obvera.vpn.v2ray.util.Utils
import java.util.Date

class OpenAdManager(var application: Application) : Application.ActivityLifecycleCallbacks,
    DefaultLifecycleObserver {
    private var tag = "OpenAdManager"
    private var splashId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Set before a load request and cleared by either load callback, so repeated calls to loadAd
     * while one is pending do not issue duplicate requests.
     */
    private var isLoadingAd = false
    /**
     * True from the call to show until the ad is dismissed or fails to show. setShowingAd can also
     * change it from outside.
     */
    private var isShowingAd = false
    private var appOpenAd: AppOpenAd? = null
    /**
     * Wall-clock milliseconds of the last successful load. It starts at 0, so an ad counts as
     * expired until a load succeeds.
     */
    private var loadTime: Long = 0
    private var currentActivity: Activity? = null
    /**
     * Registration happens on every construction, so a second instance would receive every
     * callback a second time.
     */
    init {
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

/***********************************开屏广告开始********************************************/
    private var appStatus = false
    /**
     * Holds the activity that was on top when the last ad was shown. On dismissal, a
     * SplashActivity held here is replaced by MainActivity.
     */
    private var showActivity: Activity? = null
    /**
     * Kept in a field so a repeated background transition cancels the earlier countdown instead of
     * running two at once.
     */
    private var closeAppTimer: CountDownTimer? = null
    /**
     * Returns at once if a load is pending or a fresh ad is cached. Otherwise it requests a
     * portrait app-open ad and stores it with its load time on success.
     */
    fun loadAd(context: Context) {
        f_2.b("loadASplashAd")
        if (isLoadingAd || isAdAvailable) {
            return
        }
        isLoadingAd = true
        val request = AdRequest.Builder().build()
        AppOpenAd.load(context, splashId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    isLoadingAd = false
                    loadTime = Date().time
                    f_2.b("onAdLoaded.")
                    ToastUtil.show(context,"splash AdLoad");

                }


                // A failure only clears the pending flag and schedules no retry. The next
                // showAdIfAvailable call without a fresh ad starts another load.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    isLoadingAd = false
                    f_2.b("onAdFailedToLoad: " + loadAdError.message)
                    ToastUtil.show(context,"splash Error " + loadAdError.message);
                }
            })
    }


    /**
     * Created activities are added to ActivityTaskManager, and onActivityDestroyed removes them
     * again.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
        ActivityTaskManager.getInstance()?.addActivity(activity)
    }



    override fun onActivityResumed(activity: Activity) {
        this.currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * Setting appStatus makes any running close timer finish without acting. The ad is shown over
     * the last tracked activity, if there is one.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        f_2.b("应用到前台了.")
        appStatus = true
        currentActivity?.let { showAdIfAvailable(it) }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        f_2.b("应用到 background 了.")
        appStatus = false
        //应用进入后台时开始计时
        //获取远程配置的时长，如果超过这个时长应用仍在后台就关闭VPN app
       val closeAppTime =
           VpnBidding.getInstance().getConfigValue("close_app_time", "120").toInt()
        //计算时间阈值
        val threshold = 1000 * closeAppTime.toLong()
        /**
         * 开启计时器
         */
        closeAppTimer?.cancel()
        // With the default config value "120", the threshold is 120 000 ms, ticking once a second.
        // onTick is empty, so only onFinish acts.
        closeAppTimer = object : CountDownTimer(threshold, 1000) {
            override fun onTick(l: Long) {

            }

            // Acts only if all three checks pass: the app is still in the background, the SOURCE
            // flag in SP_NAME is true, and close_vpn_app is on. Any failed check leaves the app
            // running.
            override fun onFinish() {
                if(appStatus){
                    return
                }
                //第一步校验 SOURCE 标记
                val sharedPreferences = application.getSharedPreferences("SP_NAME", Context.MODE_PRIVATE)
                val isSourceFromIgnoreApp = sharedPreferences.getBoolean("SOURCE", false)
                if(!isSourceFromIgnoreApp){
                    return
                }
                //第二步校验远程配置开关
                val switchStatus= VpnBidding.getInstance().getConfigValue("close_vpn_app", "1", "1")
                if (switchStatus) {
                    // 关闭 Activity
                    ActivityTaskManager.getInstance()?.exit()
                    // 关闭 VPN
                    VpnBidding.getInstance().logEvent("application_close_vpn")
                    Utils.stopVService(application)
                }
            }
        }.start()
    }

    /**根据传递过来的Activity对象来判断是否展示ad
     * Shows the ad if one isn't already shown.
     */
    fun showAdIfAvailable(activity: Activity) {
        // This public overload passes a listener that does nothing, so callers get only the
        // show-or-load behaviour.
        showAdIfAvailable(activity, object : OnShowAdCompleteListener {
            override fun onShowAdComplete() {
            }
        })
    }

    /**
     * Shows the ad if one isn't already shown.
     *
     * @param activity            activity 当前Activity
     * @param onShowAdCompleteListener   用于广告关闭后回调
     */
    private fun showAdIfAvailable(
        activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener
    ) {
        // Prevents a second ad from being shown over one already on screen.
        if (isShowingAd) {
            f_2.b("The app open ad is already showing.")
            return
        }
        // With no fresh ad, the listener is notified at once and a load starts, so a later
        // foreground can show the result.
        if (!isAdAvailable) {
            f_2.b("The app open ad is not ready yet.")
            onShowAdCompleteListener.onShowAdComplete()
            loadAd(activity)
            return
        }

        f_2.b("currentActivity:" + currentActivity!!.javaClass.simpleName)
        if (currentActivity != null) {
            // The check uses currentActivity, not the activity parameter, and matches by substring
            // of the simple class name. For example, SplashActivity matches "Splash" and
            // suppresses the ad.
            val skip_activitys = arrayOf(
                "AudienceNetworkActivity",
                "AdActivity",
                "AdColony",
                "AppLovin",
                "Splash",
                "WebActivity",
                "TTInterstitialActivity",
                "AdPortraitActivity",
                "ATRewardVideoActivity",
                "PangleAdInterstitialActivity",
                "TTInterstitialExpressActivity",
                "TTFullScreenExpressVideoActivity"
            )
            for (item in skip_activitys) {
                if (currentActivity!!.javaClass.simpleName.contains(item)) {
                    return
                }
            }
        }
        f_2.b("Will show ad.")
        // The callbacks are attached before show. Both dismissal and failure clear the cached ad,
        // reset isShowingAd, notify the listener and start a reload.
        appOpenAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdAvailable() returns false.
                appOpenAd = null
                isShowingAd = false
                f_2.b("onAdDismissedFullScreenContent.")
                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity)
                if (showActivity != null) {
                    // If the ad covered a splash screen, dismissing it moves on to MainActivity
                    // and finishes the splash.
                    if (showActivity!!.javaClass.simpleName.contains("SplashActivity")) {
                        showActivity!!.startActivity(Intent(showActivity, MainActivity::class.java))
                        showActivity!!.finish()
                    }
                }
            }

            // Unlike dismissal, a failure to show does not navigate away from a splash screen.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                isShowingAd = false
                f_2.b("onAdFailedToShowFullScreenContent: " + adError.message)
                onShowAdCompleteListener.onShowAdComplete()
                loadAd(activity)
            }

            override fun onAdShowedFullScreenContent() {
                f_2.b("onAdShowedFullScreenContent.")
            }
        }
        // The flag is set before show, so a foreground event while the ad is up is stopped by the
        // guard at the top.
        showActivity = currentActivity
        isShowingAd = true
        appOpenAd!!.show(activity)
    }

    /**
     * Check if ad was loaded less than n hours ago.
     */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        // Example: an ad loaded 3.5 h ago gives 12 600 000 ms, which is below 4 × 3 600 000 = 14
        // 400 000, so it is still available.
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /**
     * Check if ad exists and can be shown.
     */
    val isAdAvailable: Boolean
        get() = appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    /**
     * Setting true from outside blocks showAdIfAvailable until something resets it.
     */
    fun setShowingAd(showingAd: Boolean) {
        isShowingAd = showingAd
    }

    fun isShowingAd(): Boolean {
        return isShowingAd
    }

    /**
     * These process lifecycle overrides only delegate to the interface defaults.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityTaskManager.getInstance()?.removeActivity(activity)
    }

    /**
     * Started and resumed activities also update currentActivity. Paused and stopped callbacks
     * never clear it, so it can refer to an activity no longer visible.
     */
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}

/*
 * Base class for view-binding activities. onCreate locks the screen to portrait, inflates the
 * binding and then calls the subclass's init. Every start is logged as an analytics event, and a
 * back press can show an interstitial ad before leaving.
 */
package com.obvera.vpn.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.obvera.vpn.ad.VpnBidding

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        //强制竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The orientation request is made before super.onCreate runs.
        super.onCreate(savedInstanceState)
        binding = inflateWithGeneric(layoutInflater)
        setContentView(binding.root)
        // init runs after setContentView, so binding and its views are ready to use.
        init()
    }

    override fun onStart() {
        super.onStart()
        // Logged as "start_<ClassName>" on every start, including each return from the background.
        VpnBidding.getInstance().logEvent("start_${this.javaClass.simpleName}")
    }

    fun layoutId(): Int = 0

    //初始化
    abstract fun init()

    //启动并结束自己
    fun startAndFinishActivity(c: Class<*>?) {
        startActivity(Intent(this, c))
        finish()
    }


    //跳转
    fun startToActivity(c: Class<*>?, bundle: Bundle?) {
        val intent = Intent(this, c)
        // Extras are added only when a bundle is given.
        bundle?.noNull {
            intent.putExtras(it)
        }
        startActivity(intent)
    }

    //跳转
    fun startToActivity(c: Class<*>?) {
        startActivity(Intent(this, c))
    }


    override fun onBackPressed() {
        // With no remote value the default "1" matches, so the ad is requested.
        // super.onBackPressed runs as soon as that call returns, whether or not an ad was shown.
        if (VpnBidding.getInstance().getConfigValue("interstitial_back", "1", "1")) {
            VpnBidding.getInstance()
                .showInterstitialAd(this, "back${javaClass.simpleName}", false)
        }
        super.onBackPressed()
    }

}

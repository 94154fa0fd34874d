/*
 * Drives the main VPN screen: it loads a server list from remote config into storage, starts or
 * stops the V2Ray service on button presses, and reflects service state that arrives as
 * broadcasts. Control runs from the button or server picker, through the VPN permission launcher,
 * into restartV2Ray and startV2Ray, while the service reports back through messageReceiver and the
 * UI is redrawn in setUi. The selected server guid in the "MAIN" store links importBatchConfig,
 * the picker result and startV2Ray. The "SOURCE" flag turns on an extra dialog, result screen,
 * interstitial and stop-on-destroy.
 */
package com.obvera.vpn.ui

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import c6.f_2

import com.tencent.mmkv.MMKV
import com.obvera.vpn.R
import com.obvera.vpn.ad.InterstitialAdListener
import com.obvera.vpn.ad.VpnBidding
import com.obvera.vpn.base.BaseActivity
import com.obvera.vpn.databinding.ActivityMainBinding
import com.obvera.vpn.v2ray.service.V2RayServiceManager
import com.obvera.vpn.v2ray.util.AngConfigManager
import com.obvera.vpn.v2ray.util.MessageUtil
import com.obvera.vpn.v2ray.util.MmkvManager
import com.obvera.vpn.v2ray.util.Utils

import l1.c

class MainActivity : BaseActivity<ActivityMainBinding>() {
    /**
     * Set only in setUi, so it follows the last broadcast the service sent that updated the UI,
     * not the button press itself.
     */
    var isRunning = false
    /**
     * Read once in init from the "SP_NAME" preferences; it picks the config key in
     * importBatchConfig and turns on the extra flows in setUi and showDialog.
     */
    private var source = false
    /**
     * Multi-process mode lets other processes open the same MMKV instance and see the selected
     * server guid.
     */
    private val mainStorage by lazy { MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE) }
    private val settingsStorage by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }

    /**
     * Read by requestVpnPermission after the system dialog returns, so it must be set before
     * prepare is called.
     */
    private var btnStatus = true//true:点击按钮  false：选择服务器
    /**
     * The receiver is registered here and unregistered in onDestroy, so the two calls must stay
     * paired.
     */
    override fun init() {
        source = getSharedPreferences("SP_NAME", MODE_PRIVATE).getBoolean(
            "SOURCE", false
        )
        ContextCompat.registerReceiver(
            this,
            messageReceiver,
            IntentFilter("com.obvera.vpn.v2ray.action.main.activity"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Turned on before any start so that the service can send the speed values that keys 73
        // and 74 display.
        settingsStorage?.encode("pref_speed_enabled", true)
        importBatchConfig()
        //更换服务器
        binding.change.c {
            btnStatus = false
            // prepare returns null when permission is already granted, so the picker opens at
            // once; otherwise the result comes back through requestVpnPermission with btnStatus
            // false.
            val intent = VpnService.prepare(this)
            if (intent == null) {
                startChangeServer()
            } else {
                requestVpnPermission.launch(intent)
            }
        }
        binding.btnBg.c {
            clickBtn()
        }
        binding.menu.c {
            startToActivity(MoreActivity::class.java)
        }
        if (VpnBidding.getInstance().getConfigValue("first_inter_show", "1", "1")) {
            VpnBidding.getInstance().showInterstitialAd(this, "first_inter")
        }
        // A 500 ms one-shot delay with 100 ms ticks that do nothing; only onFinish matters, and it
        // sends message code 1 to the service.
        object : CountDownTimer(500, 100) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                MessageUtil.sendMsg2Service(this@MainActivity, 1, "")
            }
        }.start()
        Log.e("com.obvera.vpn","value->${settingsStorage?.decodeString("pref_mode")}")
        // The dialog appears only when the source flag is set and isRunning is still false. No
        // broadcast can have set it yet during init.
        if (source && !isRunning) {
            showDialog()
        }
    }

    /**
     * A press while running only starts the animation and stops the service. The UI resets later,
     * when a broadcast such as 12 or 41 arrives and setUi stops the animation.
     */
    private fun clickBtn() {
        f_2.b("vpn是否正在运行:$isRunning")
        if (isRunning) {
            startAnim()
            Utils.stopVService(this)
        } else {
            btnStatus = true
            val intent = VpnService.prepare(this)
            if (intent == null) {
                restartV2Ray()
            } else {
                requestVpnPermission.launch(intent)
            }
        }
    }

    /**
     * Returns without starting anything when no server guid is stored (null or empty), for example
     * when importBatchConfig imported no servers.
     */
    fun startV2Ray() {
        if (mainStorage?.decodeString("SELECTED_SERVER").isNullOrEmpty()) {
            return
        }
        // These settings are written on every start, so changes made elsewhere are overwritten
        // before the service reads them.
        settingsStorage.encode("pref_mode", "VPN")
        settingsStorage.encode("pref_local_dns_enabled", true)
        settingsStorage.encode("pref_fake_dns_enabled", true)
        startAnim()
        V2RayServiceManager.startV2Ray(this)
    }

    private fun startAnim() {
        val anim = AnimationUtils.loadAnimation(this, R.anim.scale_anim)
        //设置加速器
        anim.interpolator = AccelerateInterpolator()
        binding.line.startAnimation(anim)
    }

    private fun stopAnim() {
        f_2.b("停止动画")
        binding.line.clearAnimation()
    }

    /**
     * The picker's answer comes back through the result launcher, which stores the guid and
     * restarts.
     */
    private fun startChangeServer() {
        val i = Intent(this, ChangeServerActivity::class.java)
        result.launch(i)
    }

    /**
     * Rebuilds the server list on every init and selects the first entry. Any earlier selection is
     * overwritten whenever at least one server is imported.
     */
    private fun importBatchConfig() {
        // The list is cleared first, so a failed import leaves no servers, and startV2Ray will
        // then return early.
        MmkvManager.removeAllServer()
        // The source flag chooses which remote config key is read. The long literals are only the
        // defaults used when the key has no value.
        val content: String = if (source) {
            VpnBidding.getInstance().getConfigValue(
                "vpn_address_fb",
                "c29ja3M6Ly9jMjFoY25ReU1GOJzh888WhjbVZoTFZWVFgyeHBabVV0TVRJd1gzTmxjM05wYjI0dGQwNVNaVmhrYjBWWWNUb3lNekEzTVROaFlVQndjbTk0ZVM1emJXRnlkSEJ5YjNoNVkyNHVZMjl0T2pFd01EQT0jVVMtMApzb2NrczovL2MyMWhjblF5TUY5aGNtVmhMVlZUWDJ4cFptVXRNVEl3WDNObGMzTnBiMjR0YnpsQmNVUnFZbGM0TmpveU16QTNNVE5oWVVCd2NtOTRlUzV6YldGeWRIQnliM2g1WTI0dVkyOXRPakV3TURBPSNVUy0xCnNvY2tzOi8vYzIxaGNuUXlNRjloY21WaExWVlRYMnhwWm1VdE1USXdYM05sYzNOcGIyNHRlV2t4YUdjNFYzRkxUVG95TXpBM01UTmhZVUJ3Y205NGVTNXpiV0Z5ZEhCeWIzaDVZMjR1WTI5dE9qRXdNREE9I1VTLTIKc29ja3M6Ly9jMjFoY25ReU1GOWhjbVZoTFZWVFgyeHBabVV0TVRJd1gzTmxjM05wYjI0dFZXVnBkamxRV0VGcWNEb3lNekEzTVROaFlVQndjbTk0ZVM1emJXRnlkSEJ5YjNoNVkyNHVZMjl0T2pFd01EQT0jVVMtMwpzb2NrczovL2MyMWhjblF5TUY5aGNtVmhMVlZUWDJ4cFptVXRNVEl3WDNObGMzTnBiMjR0YlVsWE5YVXljVlZvTURveU16QTNNVE5oWVVCd2NtOTRlUzV6YldGeWRIQnliM2g1WTI0dVkyOXRPakV3TURBPSNVUy00CnNvY2tzOi8vYzIxaGNuUXlNRjloY21WaExWVlRYMnhwWm1VdE1USXdYM05sYzNOcGIyNHROa1J5TjBoRFUyOVFhVG95TXpBM01UTmhZVUJ3Y205NGVTNXpiV0Z5ZEhCeWIzaDVZMjR1WTI5dE9qRXdNREE9I1VTLTUKc29ja3M6Ly9jMjFoY25ReU1GOWhjbVZoTFZWVFgyeHBabVV0TVRJd1gzTmxjM05wYjI0dGNFZHFOVGswVEhSVGF6b3lNekEzTVROaFlVQndjbTk0ZVM1emJXRnlkSEJ5YjNoNVkyNHVZMjl0T2pFd01EQT0jVVMtNgpzb2NrczovL2MyMWhjblF5TUY5aGNtVmhMVlZUWDJ4cFptVXRNVEl3WDNObGMzTnBiMjR0YTFGdlZHaGFURXRaVVRveU16QTNNVE5oWVVCd2NtOTRlUzV6YldGeWRIQnliM2g1WTI0dVkyOXRPakV3TURBPSNVUy03CnNvY2tzOi8vYzIxaGNuUXlNRjloY21WaExWVlRYMnhwWm1VdE1USXdYM05sYzNOcGIyNHRVWE54WlcxWlYwTlRWem95TXpBM01UTmhZVUJ3Y205NGVTNXpiV0Z5ZEhCeWIzaDVZMjR1WTI5dE9qRXdNREE9I1VTLTgKc29ja3M6Ly9jMjFoY25ReU1GOWhjbVZoTFZWVFgyeHBabVV0TVRJd1gzTmxjM05wYjI0dFNtYzNiMWxKVUc5MFN6b3lNekEzTVROaFlVQndjbTk0ZVM1emJXRnlkSEJ5YjNoNVkyNHVZMjl0T2pFd01EQT0jVVMtOQ=="
            )
        } else {
            VpnBidding.getInstance().getConfigValue(
                "vpn_address",
                "c3M6Ly9ZV1Z6TFRJMU5pMW5ZMjA2UJzh888TNGcmNYRmxjR2d6TWtBeE9USXVOVE11TVRJMExqa3dPalEwTXc9PSNVUzEKc3M6Ly9ZV1Z6TFRJMU5pMW5ZMjA2VjJ0cE5sTTRlSGhWYVVBeE9UZ3VOelF1TlRJdU1USXhPakUwTVRZMyNVUzEKc3M6Ly9ZV1Z6TFRJMU5pMW5ZMjA2V1RaU09YQkJkSFo0ZUhwdFIwTkFNemd1TVRFMExqRXhOQzR4TURRNk16TXdOZz09I1VTMQpzczovL1lXVnpMVEkxTmkxblkyMDZabUZDUVc5RU5UUnJPRGRWU2tjM0AzOC4xMTQuMTE0LjE0MzoyMzc2I1VTMQpzczovL1lXVnpMVEkxTmkxblkyMDZjRXRGVnpoS1VFSjVWRlpVVEhSTlFETTRMakV4TkM0eE1UUXVNVGs2TkRReiNVUzEKc3M6Ly9ZV1Z6TFRJMU5pMW5ZMjA2Y0V0RlZ6aEtVRUo1VkZaVVRIUk5RRE00TGpFeE5DNHhNVFF1TmpjNk5EUXojVVMxCnNzOi8vWVdWekxUSTFOaTFuWTIwNlptRkNRVzlFTlRSck9EZFZTa2MzUURNNExqRXlNUzQwTXk0eU1EUTZNak0zTmc9PSNVUzEKc3M6Ly9ZV1Z6TFRJMU5pMW5ZMjA2Wm1GQ1FXOUVOVFJyT0RkVlNrYzNAMzguMTIxLjQzLjY1OjIzNzUjVVMxCnNzOi8vWVdWekxUSTFOaTFuWTIwNmNFdEZWemhLVUVKNVZGWlVUSFJOUURNNExqRXlNUzQwTXk0M01UbzBORE09I1VTMQpzczovL1lXVnpMVEkxTmkxblkyMDZWRVY2YW1aQldYRXlTV3AwZFc5VFFETTRMakV5TVM0ME15NDVOem8yTmprMyNVU18xMTcyCnNzOi8vWVdWekxUSTFOaTFuWTIwNldUWlNPWEJCZEhaNGVIcHRSME5BTXpndU1UUXpMalkyTGpJd09qVXdNREE9I1VTXzEwOQpzczovL1lXVnpMVEkxTmkxblkyMDZabUZDUVc5RU5UUnJPRGRWU2tjM1FETTRMakUwTXk0Mk5pNDFOVG95TXpjMiNVUzEKc3M6Ly9ZV1Z6TFRJMU5pMW5ZMjA2V1RaU09YQkJkSFo0ZUhwdFIwTkFNemd1TVRRekxqWTJMalkwT2pVMk1ERT0jVVMxCnNzOi8vWVdWekxUSTFOaTFuWTIwNldUWlNPWEJCZEhaNGVIcHRSME5BTXpndU1UUXpMalkyTGprNU9qVXdNREU9I1VTMQpzczovL1lXVnpMVEkxTmkxblkyMDZjRXRGVnpoS1VFSjVWRlpVVEhSTlFETTRMalkwTGpFek9DNHhORFU2TkRReiNVUzEKc3M6Ly9ZV1Z6TFRJMU5pMW5ZMjA2Wm1GQ1FXOUVOVFJyT0RkVlNrYzNAMzguNjguMTM1LjE4OjIzNzYjVVMxwIA="
            )
        }
        // A fixed marker substring is removed from the text before Utils.decode runs.
        val decodeConfig = Utils.decode(content.replace("Jzh888", ""))
        var count = AngConfigManager.importBatchConfig(decodeConfig, "", true)
        // If the first decode imports nothing, the decoded text is decoded a second time and
        // imported again. This handles content that was encoded twice.
        if (count <= 0) {
            count = AngConfigManager.importBatchConfig(Utils.decode(decodeConfig), "", true)
        }
        f_2.b("首页 重新拉取vpn节点列表->$count")
        if (count > 0) {
            val list = MmkvManager.decodeServerList()
            if (list.isNotEmpty()) {
                val config = MmkvManager.decodeServerConfig(list[0])
                config?.let {
                    binding.tvServerName.text = it.remarks
                    // Reads the list again instead of reusing list[0]; both give the same first
                    // guid unless the list changed between the calls.
                    val guid = MmkvManager.decodeServerList()[0]
                    mainStorage?.encode("SELECTED_SERVER", guid)
                    f_2.b("guid:$guid")
                }
            }
        }
    }


    /**
     * Both launchers are created as property initializers because registerForActivityResult must
     * be called before the activity reaches STARTED.
     */
    private val result = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            val guid = it.data?.getStringExtra("guid")
            val selectGuid = mainStorage?.decodeString("SELECTED_SERVER")
            f_2.b("重新选择 guid:$guid")
            // The write is skipped when the guid matches, but restartV2Ray still runs. Picking "a"
            // while "a" is stored still stops the service and starts it again 500 ms later.
            if (guid != selectGuid) {
                mainStorage?.encode("SELECTED_SERVER", guid)
            }
            restartV2Ray()
            guid?.let {
                binding.tvServerName.text =
                    MmkvManager.decodeServerConfig(it)?.remarks
            }
        }
    }

    /**
     * Only RESULT_OK continues; a denied permission leaves the screen unchanged.
     */
    private val requestVpnPermission =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                if (btnStatus) {
                    restartV2Ray()
                } else {
                    startChangeServer()
                }
            }
        }

    /**
     * SOURCE is read again from preferences here rather than from the field. The service stops
     * only when that flag and the "stopV2ray" config are both set.
     */
    override fun onDestroy() {
        if (getSharedPreferences("SP_NAME", MODE_PRIVATE).getBoolean("SOURCE", false)) {
            if (VpnBidding.getInstance().getConfigValue("stopV2ray", "1", "1")) {
                Utils.stopVService(this)
                VpnBidding.getInstance().logEvent("main_close_vpn")
            }
        }
        unregisterReceiver(messageReceiver)
        VpnBidding.getInstance().logEvent("exit_app")
        super.onDestroy()
    }


    /**
     * Dispatches on the integer "key" extra, and a missing key reads as 0, which matches no
     * branch. 11 and 31 mark running; 12, 32 and 41 mark stopped; 73 and 74 carry upload and
     * download text in "content".
     */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            f_2.b("MainActivity接收广播->${intent?.getIntExtra("key", 0)}")
            when (intent?.getIntExtra("key", 0)) {
                11 -> {
                    setUiStatus(true)
                }

                12 -> {
                    setUiStatus(false)
                }
                //vpn启动成功
                31 -> {
                    // After a successful start, a ping test of the current server is requested
                    // before the UI switches to connected.
                    testCurrentServerRealPing()
                    setUiStatus(true)
                }

                32 -> {
                    f_2.b("启动vpn失败")
                    setUiStatus(false)
                }

                41 -> {
                    setUiStatus(false)
                }

                // Key 61 is received but has no action.
                61 -> {
                }
                //获取上传值
                73 -> {
                    binding.tvSpeedUp.text = intent.getStringExtra("content")
                }
                //获取下载值
                74 -> {
                    binding.tvSpeedDown.text = intent.getStringExtra("content")
                }
            }
        }
    }

    /**
     * Stops the service, then starts it after 500 ms so the stop can take effect first. The log
     * line reports the actual delay.
     */
    private fun restartV2Ray() {
        Utils.stopVService(this)
        val time = System.currentTimeMillis()
        object : CountDownTimer(500, 100) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                f_2.b("启动延时:" + (System.currentTimeMillis() - time))
                startV2Ray()
            }
        }.start()
    }

    /**
     * Sends message code 6 with empty content. Results come back only as broadcasts handled in
     * messageReceiver.
     */
    fun testCurrentServerRealPing() {
        f_2.b("testCurrentServerRealPing")
        MessageUtil.sendMsg2Service(
            this,
            6,
            ""
        )
    }

    /**
     * The UI change runs only inside the listener's onLoad callback, so setUi waits until
     * reloadInterstitialAd calls it. onClose does nothing.
     */
    private fun setUiStatus(status: Boolean) {
        VpnBidding.getInstance().reloadInterstitialAd(this, "main", object : InterstitialAdListener {
            override fun onClose() {

            }

            override fun onLoad() {
                setUi(status)
            }
        })
    }

    /**
     * The single place that updates isRunning, the connected background, the timer, the labels and
     * the speed text.
     */
    private fun setUi(status: Boolean) {
        f_2.b("MainActivity接收广播 并更新状态")
        this.isRunning = status
        binding.onBg.visibility = if (status) View.VISIBLE else View.GONE
        if (status) {
            // Resetting the base to the current elapsed time restarts the timer from zero on each
            // connected update.
            binding.chronometer.base = SystemClock.elapsedRealtime()
            binding.chronometer.start()
            binding.tvSwitch.text = "Turn On"
            binding.tvStatus.text = "Status:Connected"
        } else {
            binding.chronometer.stop()
            binding.chronometer.text = "00:00"
            binding.tvSwitch.text = "Turn Off"
            binding.tvStatus.text = "Status:No Connected"
            binding.tvSpeedUp.text = "-- Mbps"
            binding.tvSpeedDown.text = "-- Mbps"
        }
        // Stopped on both outcomes; the animation was started by clickBtn or startV2Ray.
        stopAnim()
        // With the source flag set, connecting opens ResultActivity and disconnecting shows the
        // "stop_vpn" interstitial.
        if (source) {
            if (status) {
                startActivity(Intent(this, ResultActivity::class.java))
            } else {
                VpnBidding.getInstance()
                    .showInterstitialAd(this, "stop_vpn")
            }
        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Sure runs clickBtn exactly as a button press would, and both buttons log their own event
     * before dismissing.
     */
    private fun showDialog() {
        VpnBidding.getInstance().logEvent("showDialog")
        val alertDialog: AlertDialog = AlertDialog.Builder(this)
            .setIcon(R.mipmap.icon)
            .setTitle("Tips")
            .setMessage("There are hidden dangers in the detected network security, optimize immediately!")
            .setPositiveButton(
                "Sure"
            ) { dialog, _ ->
                clickBtn()
                VpnBidding.getInstance().logEvent("showDialog_sure")
                dialog.dismiss()
            }
            .setNegativeButton(
                "Cancel"
            ) { dialog, _ ->
                VpnBidding.getInstance().logEvent("showDialog_cancel")
                dialog.dismiss()
            }
            .create()
        alertDialog.show()

    }

    /**
     * Runs on every resume, so the native ad is requested again each time the screen comes back to
     * the front.
     */
    override fun onResume() {
        super.onResume()
        VpnBidding.getInstance().showNativeAd(this, binding.nativeAdView, "main")
    }
}

/*
 * Keeps the proxy core, the TUN descriptor and a speed timer as service state. Each start command
 * first tears down what an earlier start left. It then builds the core's JSON from the selected
 * server and the SETTING store, starts the core, opens the TUN in VPN mode and schedules speed
 * reports. The outcome goes to the screen as 31 or 32. Stop requests, start failures and onDestroy
 * all go through stopCore, which may run more than once.
 */
package com.obvera.vpn.v2ray.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.TrafficStats
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Process
import android.util.Log
import androidx.core.content.ContextCompat
import com.obvera.vpn.v2ray.dto.ServerConfig
import com.obvera.vpn.v2ray.util.MessageUtil
import com.obvera.vpn.v2ray.util.MmkvManager
import com.tencent.mmkv.MMKV
import libv2ray.V2RayPoint
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Runs the selected server through the proxy core behind a TUN interface, and answers the screen's
 * messages (see MessageUtil).
 */
class V2RayVpnService : VpnService() {
    private val core = V2RayPoint()
    private var tun: ParcelFileDescriptor? = null
    private val handler = Handler(Looper.getMainLooper())
    private var lastTx = 0L
    private var lastRx = 0L

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents without a key read 0 and, like any other unknown key, are ignored.
            when (intent.getIntExtra("key", 0)) {
                1 -> MessageUtil.sendMsg2UI(context, if (core.isRunning) 11 else 12, "")
                4 -> stopV2Ray()
                6 -> measureDelay()
            }
        }
    }

    private val speedTask = object : Runnable {
        override fun run() {
            val tx = TrafficStats.getUidTxBytes(Process.myUid())
            val rx = TrafficStats.getUidRxBytes(Process.myUid())
            // Reports the bytes moved in the last interval; speed does the conversion.
            MessageUtil.sendMsg2UI(this@V2RayVpnService, 73, speed(tx - lastTx))
            MessageUtil.sendMsg2UI(this@V2RayVpnService, 74, speed(rx - lastRx))
            lastTx = tx
            lastRx = rx
            handler.postDelayed(this, SPEED_INTERVAL)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(
            this, receiver, IntentFilter(MessageUtil.ACTION_SERVICE), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val started = try {
            startV2Ray()
            true
        } catch (e: Exception) {
            Log.e(TAG, "start failed", e)
            // The core may already be running when the TUN step fails, so it is stopped before 32
            // is reported.
            stopCore()
            false
        }
        MessageUtil.sendMsg2UI(this, if (started) 31 else 32, "")
        if (!started) stopSelf()
        return START_STICKY
    }

    override fun onDestroy() {
        stopCore()
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun startV2Ray() {
        // Clears any core, TUN and timer left by an earlier start, so a repeated start command
        // does not run two of them.
        stopCore()
        val server = MmkvManager.decodeSelectedServer() ?: error("the selected server has no config")
        val settings = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE)
        core.start(coreConfig(server, settings))
        if (settings.decodeString("pref_mode") == "VPN") {
            // Outside VPN mode no TUN is opened and only the core runs. The /30 address and the
            // default route send all IPv4 traffic into the TUN. establish returns null without
            // consent, which fails the start.
            tun = Builder().setSession(server.remarks).setMtu(1500)
                .addAddress(TUN_ADDRESS, 30).addRoute("0.0.0.0", 0).addDnsServer(REMOTE_DNS)
                .establish() ?: error("no VPN consent")
        }
        if (settings.decodeBool("pref_speed_enabled")) {
            // Baselines are taken now, so the first report covers only the first interval.
            lastTx = TrafficStats.getUidTxBytes(Process.myUid())
            lastRx = TrafficStats.getUidRxBytes(Process.myUid())
            handler.postDelayed(speedTask, SPEED_INTERVAL)
        }
    }

    private fun stopCore() {
        handler.removeCallbacks(speedTask)
        if (core.isRunning) core.stop()
        // Set to null after close, so a second stopCore leaves the descriptor alone.
        tun?.close()
        tun = null
    }

    private fun stopV2Ray() {
        stopCore()
        MessageUtil.sendMsg2UI(this, 41, "")
        stopSelf()
    }

    /** Times a TCP connect to the selected server off the main thread and answers 61. */
    private fun measureDelay() {
        val server = MmkvManager.decodeSelectedServer()
        thread {
            val result = try {
                // Elapsed nanoseconds become whole milliseconds below: 42,500,000 ns gives "42
                // ms".
                val start = System.nanoTime()
                Socket().use {
                    // Keeps the probe socket outside the TUN so it reaches the server directly.
                    protect(it)
                    // A missing selected server throws here and is reported as Failed, like any
                    // connect error.
                    it.connect(InetSocketAddress(server!!.address, server.port), 3000)
                }
                "${(System.nanoTime() - start) / 1_000_000} ms"
            } catch (e: Exception) {
                "Failed: ${e.message}"
            }
            handler.post { MessageUtil.sendMsg2UI(this, 61, result) }
        }
    }

    /** The proxy core's JSON config: a local socks inbound, the server as the outbound, and DNS. */
    private fun coreConfig(server: ServerConfig, settings: MMKV): String {
        val account = JSONObject().put("address", server.address).put("port", server.port)
        if (server.protocol == "ss") {
            account.put("method", server.method).put("password", server.password)
        } else if (server.method.isNotEmpty()) {
            // For socks, a non-empty method is the user name. Method user1 gives users [{user:
            // user1, pass: password}]; an empty method adds no users.
            account.put("users", JSONArray().put(JSONObject().put("user", server.method).put("pass", server.password)))
        }
        val inbounds = JSONArray().put(inbound("socks", SOCKS_PORT, "socks"))
        val proxy = JSONObject().put("tag", "proxy")
            .put("protocol", if (server.protocol == "ss") "shadowsocks" else "socks")
            .put("settings", JSONObject().put("servers", JSONArray().put(account)))
        // The proxy outbound comes first, and the core uses the first outbound as the default
        // route when no routing rules are given.
        val config = JSONObject().put("inbounds", inbounds)
            .put("outbounds", JSONArray().put(proxy).put(JSONObject().put("tag", "direct").put("protocol", "freedom")))
        val dnsServers = JSONArray()
        if (settings.decodeBool("pref_fake_dns_enabled")) {
            dnsServers.put("fakedns")
            // With fake DNS on, the servers become [fakedns, REMOTE_DNS], since REMOTE_DNS is
            // always appended last.
            config.put("fakedns", JSONArray().put(JSONObject().put("ipPool", "198.18.0.0/15").put("poolSize", 10000)))
        }
        if (settings.decodeBool("pref_local_dns_enabled")) {
            // inbounds is already inside config. org.json keeps the array itself, so this added
            // entry still appears in the output.
            inbounds.put(inbound("dns-in", LOCAL_DNS_PORT, "dokodemo-door")
                .put("settings", JSONObject().put("address", REMOTE_DNS).put("port", 53).put("network", "tcp,udp")))
        }
        return config.put("dns", JSONObject().put("servers", dnsServers.put(REMOTE_DNS))).toString()
    }

    private fun inbound(tag: String, port: Int, protocol: String) =
        JSONObject().put("tag", tag).put("listen", "127.0.0.1").put("port", port).put("protocol", protocol)

    /**
     * Converts bytes per interval to megabits per second. For example, 3,000,000 bytes in 3 s
     * gives 24 Mb / 3 = "8.00 Mbps". Negative deltas count as 0.
     */
    private fun speed(bytes: Long) =
        String.format(Locale.US, "%.2f Mbps", bytes.coerceAtLeast(0) * 8 / 1e6 / (SPEED_INTERVAL / 1000.0))

    companion object {
        private const val TAG = "V2RayVpnService"
        private const val TUN_ADDRESS = "26.26.26.1"
        private const val REMOTE_DNS = "1.1.1.1"
        private const val SOCKS_PORT = 10808
        private const val LOCAL_DNS_PORT = 10853
        private const val SPEED_INTERVAL = 3000L
    }
}

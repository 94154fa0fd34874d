// Plain stand-in for the proxy core (a native library, not served here): start parses the JSON config
// and refuses one without an outbound server; nothing is proxied.
package libv2ray

import org.json.JSONObject

class V2RayPoint {
    var isRunning = false
        private set

    fun start(config: String) {
        val outbounds = JSONObject(config).getJSONArray("outbounds")
        val hasServer = (0 until outbounds.length()).any {
            outbounds.getJSONObject(it).optJSONObject("settings")?.optJSONArray("servers")?.optJSONObject(0)
                ?.optString("address").orEmpty().isNotEmpty()
        }
        require(hasServer) { "no outbound server" }
        isRunning = true
    }

    fun stop() {
        isRunning = false
    }
}

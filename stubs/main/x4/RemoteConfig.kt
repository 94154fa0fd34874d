// Stand-in for the remote-config service (obfuscated x4). fetchAndActivate reads the server's key=value
// pairs from the properties file named by the system property remote.config; with no readable file the
// fetch fails and nothing is activated. getString gives the activated value, or "" as the service does.
package x4

import java.io.FileReader
import java.util.Properties

class RemoteConfigSettings private constructor(val fetchIntervalSeconds: Long) {
    class Builder {
        private var fetchIntervalSeconds = 43200L
        fun setFetchIntervalSeconds(seconds: Long) = apply { fetchIntervalSeconds = seconds }
        fun build() = RemoteConfigSettings(fetchIntervalSeconds)
    }
}

class Task(val isSuccessful: Boolean) {
    fun addOnCompleteListener(listener: (Task) -> Unit) = apply { listener(this) }
}

class RemoteConfig private constructor() {
    private var activated = Properties()

    /** Each fetch reads the file anew, so the fetch interval has nothing to hold back here. */
    fun setConfigSettings(settings: RemoteConfigSettings) {
    }

    fun fetchAndActivate(): Task {
        val fetched = Properties()
        return try {
            FileReader(System.getProperty("remote.config")).use { fetched.load(it) }
            activated = fetched
            Task(true)
        } catch (e: Exception) {
            Task(false)
        }
    }

    fun getString(key: String): String = activated.getProperty(key, "")

    companion object {
        private val instance = RemoteConfig()
        fun getInstance() = instance
    }
}

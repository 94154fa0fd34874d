// Replacement for the obfuscated logging library c6: a small logger that hands each message to
// android.util.Log through the adapters whose isLoggable says yes.
package c6

import android.util.Log

class LogConfig private constructor(val enable: Boolean, val level: Int, val methodCount: Int, val tag: String) {
    class Builder {
        private var enable = true
        private var level = Log.VERBOSE
        private var methodCount = 0
        private var tag = "Logger"
        fun setEnable(enable: Boolean) = apply { this.enable = enable }
        fun setLevel(level: Int) = apply { this.level = level }
        fun setMethodCount(methodCount: Int) = apply { this.methodCount = methodCount }
        fun setTag(tag: String) = apply { this.tag = tag }
        fun build() = LogConfig(enable, level, methodCount, tag)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

open class LogAdapter(val config: LogConfig) {
    open fun isLoggable(priority: Int, tag: String?) = config.enable && priority >= config.level
}

object Logger {
    private val adapters = mutableListOf<LogAdapter>()

    fun addAdapter(adapter: LogAdapter) {
        adapters += adapter
    }

    fun log(message: String) {
        for (adapter in adapters) {
            if (adapter.isLoggable(Log.DEBUG, adapter.config.tag)) Log.d(adapter.config.tag, message)
        }
    }
}

object f_2 {
    fun b(message: String) = Logger.log(message)
}

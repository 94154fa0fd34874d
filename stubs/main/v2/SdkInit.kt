// Plain stand-in for the obfuscated SDK v2: the app starts it and nothing reads it.
package v2

import android.app.Application

object SdkInit {
    fun init(application: Application) {
    }
}

// Stand-in for the analytics service: logEvent writes each event to android.util.Log under the tag
// FirebaseAnalytics.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", if (params == null) name else "$name $params")
    }

    companion object {
        private val instance = FirebaseAnalytics()
        fun getInstance(context: Context) = instance
    }
}

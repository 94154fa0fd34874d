// Replacement for MMKV (its native library cannot load on the JVM), under the obfuscated names the code
// calls: o initialises, t opens the store with an id, n/l write a Boolean/String (null removes), e reads
// a String. It hands the work on to SharedPreferences, one file per id.
package com.tencent.mmkv

import android.content.Context

class MMKV private constructor(private val id: String) {
    private val prefs get() = context.getSharedPreferences("mmkv_$id", Context.MODE_PRIVATE)

    fun n(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).commit()

    fun l(key: String, value: String?) = prefs.edit().putString(key, value).commit()

    fun e(key: String): String? = prefs.getString(key, null)

    fun decodeBool(key: String, defaultValue: Boolean = false) = prefs.getBoolean(key, defaultValue)

    companion object {
        private lateinit var context: Context

        fun o(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.path + "/mmkv"
        }

        fun t(id: String, mode: Int) = MMKV(id)
    }
}

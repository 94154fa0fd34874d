// Replacement for MMKV (its native library cannot load on the JVM), with the members the code calls: it
// hands the work on to SharedPreferences, one file per id.
package com.tencent.mmkv

import android.content.Context

class MMKV private constructor(private val id: String) {
    private val prefs get() = context.getSharedPreferences("mmkv_$id", Context.MODE_PRIVATE)

    fun encode(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).commit()

    /** A null value removes the key. */
    fun encode(key: String, value: String?) = prefs.edit().putString(key, value).commit()

    fun decodeString(key: String): String? = prefs.getString(key, null)

    fun decodeBool(key: String, defaultValue: Boolean = false) = prefs.getBoolean(key, defaultValue)

    companion object {
        const val MULTI_PROCESS_MODE = 2

        private lateinit var context: Context

        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.path + "/mmkv"
        }

        fun mmkvWithID(id: String, mode: Int) = MMKV(id)
    }
}

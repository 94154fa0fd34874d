/*
 * Extension helpers for null-or-empty list checks, null branching, bounds-checked list access and
 * toasts, plus reading a process name from /proc.
 */
package com.obvera.vpn.base

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import eb.CustomToast
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

fun <T> List<T>?.isNotNull(): Boolean {
    return this != null && !this.isEmpty()
}

fun <T> List<T>?.isNull(): Boolean {
    // A null list counts as empty, so this is true for null or for an empty list.
    return this?.isEmpty() ?: true
}

inline fun <T> T.noNull(nullAction: () -> Unit = {}, notNullAction: (T) -> Unit) {
    // Calls notNullAction with the receiver when it is non-null, and otherwise nullAction, which
    // by default does nothing.
    if (this != null) {
        notNullAction(this)
    } else {
        nullAction()
    }
}

fun <T> List<T>?.getChild(position: Int): T? {
    // The check position + 1 <= size keeps the index inside the list: for size 3, position 2
    // returns the third item and position 3 returns null.
    return if (this != null && position + 1 <= this.size) this[position] else null
}

//显示吐司
fun Context.toast(message: CharSequence, status: Boolean = true): Toast {
    // The toast is always built and returned; status only decides whether it is shown now.
    return CustomToast.makeText(this, message, Toast.LENGTH_SHORT).also { if (status) it.show() }
}

fun Context.toast(message: Int, status: Boolean = true): Toast {
    return CustomToast.makeText(this, message, Toast.LENGTH_SHORT).also { if (status) it.show() }
}


fun Context.getVpnApplication(): BaseApplication {
    // Throws ClassCastException if the application object is not a BaseApplication.
    return this.applicationContext as BaseApplication
}
fun getProcessName(pid: Int): String? {
    var reader: BufferedReader? = null
    var processName: String? = null
    try {
        // Any failure leaves the result null, and the reader is closed in finally whether reading
        // succeeded or not.
        reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
        var line: String? = reader.readLine()
        if (!TextUtils.isEmpty(line)) {
            line = line!!.trim { it <= ' ' }
        }
        processName = line
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
    } finally {
        try {
            reader?.close()
        } catch (exception: IOException) {
            exception.printStackTrace()
        }
    }
    return processName
}

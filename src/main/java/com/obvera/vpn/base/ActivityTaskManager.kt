/*
 * Tracks activities in a stack shared by every caller, so that all of them can be finished at
 * once, as the home-key receiver does through exit. The stack lives in the companion object and is
 * created by the first addActivity. finishAllActivity finishes each entry and then empties the
 * stack, while removeActivity drops single entries.
 */
package com.obvera.vpn.base

import android.app.Activity
import c6.Logger
import java.util.Stack

class ActivityTaskManager private constructor() {
    /**
     * 添加activity
     */
    fun addActivity(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        Logger.log("添加" + activity.javaClass.simpleName)
        activityStack!!.add(activity)
    }

    /**
     * 结束程序
     */
    fun exit() {
        try {
            Logger.log("结束所有activity")
            finishAllActivity()
        } catch (e: Exception) {
            // If finishing fails part way, the stack is still emptied, so no entries stay tracked.
            activityStack!!.clear()
            e.printStackTrace()
        }
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            // Activities that are already finishing are skipped, so finish is not requested twice.
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

    /**
     * 结束所有activity
     */
    fun finishAllActivity() {
        if (!isActivity) {
            return
        }
        // Loops by index up to the size read beforehand; finishActivity does not remove entries
        // itself, and clear() drops them all afterwards.
        var i = 0
        val size: Int = activityStack!!.size
        while (i < size) {
            if (null != activityStack!![i]) {
                finishActivity(activityStack!![i])
            }
            i++
        }
        activityStack!!.clear()
    }

    /**
     * True only when the stack exists and holds at least one activity; finishAllActivity does
     * nothing otherwise.
     */
    val isActivity: Boolean
        get() = null != activityStack && activityStack!!.isNotEmpty()

    /**
     * 移除Activity
     */
    fun removeActivity(activity: Activity?) {
        if (activity != null) {
            activityStack!!.remove(activity)
        }
    }

    companion object {

        private var activityStack: Stack<Activity>? = null
        private var instance: ActivityTaskManager? = null

        /**
         * Returns the same non-null instance from the first call on, even though the return type
         * is nullable.
         */
        fun getInstance(): ActivityTaskManager? {
            if (instance == null) {
                instance = ActivityTaskManager()
            }
            return instance
        }
    }
}

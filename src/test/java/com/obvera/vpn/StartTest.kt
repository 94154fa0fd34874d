package com.obvera.vpn

import android.app.Activity
import com.obvera.vpn.base.BaseApplication
import com.obvera.vpn.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The README's start: the manifest's Application, then the activity that MAIN/LAUNCHER resolves to. */
class StartTest : AppTest() {
    @Test
    fun startShowsTheFirstServer() {
        assertTrue(app is BaseApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        assertEquals("Server One", (activity as MainActivity).binding.tvServerName.text.toString())
        assertTrue("sync_config_success" in events())
    }
}

package com.obvera.vpn

import com.obvera.vpn.base.getChild
import com.obvera.vpn.base.getProcessName
import com.obvera.vpn.base.isNotNull
import com.obvera.vpn.base.isNull
import com.obvera.vpn.base.noNull
import com.obvera.vpn.base.toast
import com.obvera.vpn.ui.MoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HelpersTest : AppTest() {
    @Test
    fun listHelpersTakeNullAsEmpty() {
        val none: List<Int>? = null
        assertEquals(3, listOf(1, 2, 3).getChild(2))
        assertNull(listOf(1, 2, 3).getChild(3))
        assertNull(none.getChild(0))
        assertTrue(none.isNull())
        assertFalse(emptyList<Int>().isNotNull())
        var seen = ""
        none.noNull({ seen = "null" }) { seen = "value" }
        assertEquals("null", seen)
    }

    @Test
    fun toastProcessNameAndNavigation() {
        app.toast("hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        assertTrue(getProcessName(ProcessHandle.current().pid().toInt())!!.contains("java"))
        assertNull(getProcessName(-1))
        val activity = main()
        activity.startAndFinishActivity(MoreActivity::class.java)
        assertTrue(activity.isFinishing)
        assertEquals(MoreActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

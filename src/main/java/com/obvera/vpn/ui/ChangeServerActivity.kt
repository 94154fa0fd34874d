/*
 * init reads the selected guid once. It then adds a padded TextView to serverList for each guid in
 * the stored list, in import order.
 */
package com.obvera.vpn.ui

import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import com.obvera.vpn.base.BaseActivity
import com.obvera.vpn.databinding.ActivityChangeServerBinding
import com.obvera.vpn.v2ray.util.MmkvManager
import l1.c

/** Lists the stored servers, the selected one marked; a tap returns its guid. */
class ChangeServerActivity : BaseActivity<ActivityChangeServerBinding>() {
    override fun init() {
        val selected = MmkvManager.decodeSelectedGuid()
        for (guid in MmkvManager.decodeServerList()) {
            val item = TextView(this)
            // A guid with no stored config gives null remarks, so its row has no text.
            item.text = MmkvManager.decodeServerConfig(guid)?.remarks
            item.setPadding(24, 24, 24, 24)
            item.setTextColor(Color.BLACK)
            // With no server selected, selected is null and no row is marked.
            item.isSelected = guid == selected
            if (item.isSelected) item.setBackgroundColor(Color.rgb(0xBB, 0xDE, 0xFB))
            item.c {
                setResult(RESULT_OK, Intent().putExtra("guid", guid))
                finish()
            }
            binding.serverList.addView(item)
        }
    }
}

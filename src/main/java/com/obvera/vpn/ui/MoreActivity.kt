/*
 * Shows activity_more; init hands the back view a block that calls onBackPressed.
 */
package com.obvera.vpn.ui

import com.obvera.vpn.base.BaseActivity
import com.obvera.vpn.databinding.ActivityMoreBinding
import l1.c

class MoreActivity : BaseActivity<ActivityMoreBinding>() {
    override fun init() {
        binding.back.c {
            onBackPressed()
        }
    }
}

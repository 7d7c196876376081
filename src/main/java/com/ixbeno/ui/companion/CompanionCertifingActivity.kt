/*
 * Shows a static screen whose ok view only leaves it by acting like the back button; nothing is
 * stored or returned.
 */
package com.ixbeno.ui.companion

import android.os.Bundle
import android.widget.TextView
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.EmptyActivity

class CompanionCertifingActivity : EmptyActivity() {
    override val layoutId = R.layout.activity_companion_cerifing

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(ViewIds.ok).setOnClickListener { onBackPressed() }
    }
}

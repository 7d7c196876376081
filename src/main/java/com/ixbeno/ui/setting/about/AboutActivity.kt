/*
 * Shows the about screen. It sets the title and a version label, and turns the privacy, terms and
 * GDPR rows into links. Each link opens WebActivity with a page address in the "data" extra and a
 * page title in "data1".
 */
package com.ixbeno.ui.setting.about

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.privacyUrl
import com.ixbeno.termsUrl
import com.ixbeno.ui.WebActivity
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.base.ActivityPresenter
import org.jetbrains.anko.startActivity

class AboutActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

    private val layoutRes = R.layout.ac_about

    override val viewModel = ActivityViewModel()

    override val layoutId get() = layoutRes

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.about.string

        findViewById<TextView>(ViewIds.version).text = "V7.0.2"
        findViewById<LinearLayout>(ViewIds.privacyPolicy).setOnClickListener {
            // All three rows pass the same two extra keys, so any new row must put its address
            // under "data" and its title under "data1" in the same way.
            startActivity<WebActivity>("data" to privacyUrl, "data1" to R.string.privacy_policy.string)
        }
        findViewById<LinearLayout>(ViewIds.termsOfServices).setOnClickListener {
            startActivity<WebActivity>("data" to termsUrl, "data1" to R.string.term_of_service.string)
        }
        // Unlike the other two rows, the address and title here are literal strings rather than
        // shared constants and string resources.
        findViewById<LinearLayout>(ViewIds.gdpr).setOnClickListener {
            startActivity<WebActivity>(
                "data" to "https://static.example/protocol/GDPR_app.html",
                "data1" to "GDPR"
            )
        }
    }
}

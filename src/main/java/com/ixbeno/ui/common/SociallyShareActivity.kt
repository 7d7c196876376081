/*
 * Share prompt. The verified flag picks which news sentence is shown, and a non-empty coins value
 * adds a reward line below it. The share button opens the system chooser with a plain-text message
 * that names the app.
 */
package com.ixbeno.ui.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ixbeno.ui.base.EmptyActivity
import com.sudy.cougar.R
import com.torririx.base.util.ex.string
import org.jetbrains.anko.startActivity

/**
 * Asks the user to share the good news (a passed verification, or an approved profile) through any
 * app that sends text; a coin task names its reward.
 */
class SociallyShareActivity : EmptyActivity() {

    companion object {
        fun start(context: Context, verified: Boolean, coins: String = "") {
            context.startActivity<SociallyShareActivity>("data" to verified, "data1" to coins)
        }
    }

    override val layoutId = R.layout.activity_socially_share

    override fun initView(savedInstanceState: Bundle?) {
        val coins = intent.getStringExtra("data1").orEmpty()
        val news = if (intent.getBooleanExtra("data", false)) R.string.share_your_verification_by else R.string.share_profile_approved
        // Empty coins means no reward line. For example, coins "20" shows the news, then the
        // reward text formatted with "20" on a second line.
        findViewById<TextView>(R.id.content).text =
            if (coins.isEmpty()) news.string else news.string + "\n" + String.format(R.string.share_coins_fm.string, coins)
        findViewById<TextView>(R.id.share).setOnClickListener {
            val text = String.format(R.string.share_text.string, R.string.app_name.string)
            // A null title leaves the chooser with its default title.
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
        }
    }
}

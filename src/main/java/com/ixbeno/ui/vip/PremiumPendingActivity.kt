/*
 * Shows the premium-pending screen: the renewal date from the cached user, an underlined contact
 * link and a back button. The link starts a private chat with appId, but only through
 * runOrShowAuthorization.
 */
package com.ixbeno.ui.vip

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.widget.ImageView
import android.widget.TextView
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.dialog.runOrShowAuthorization
import com.ixbeno.appId
import com.ixbeno.dateFormat
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.rong.IMUtil

class PremiumPendingActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {
    override val layoutId = R.layout.activity_premium_pending

    override val viewModel = ActivityViewModel()

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        // If no user is cached, the expiry text keeps its layout default.
        UserService.getUser()?.also {
            // vip_expiry_date is given in seconds
            findViewById<TextView>(ViewIds.expiry).text = getString(R.string.renew_date) + " " + dateFormat.format(it.vip_expiry_date.toLong() * 1000L)
        }
        // The chat start is handed to runOrShowAuthorization as a lambda, so it is not called
        // directly on tap.
        findViewById<TextView>(ViewIds.contactSudy).setOnClickListener { runOrShowAuthorization { IMUtil.startPrivateChat(this, appId, "Cougar") } }
        // The text set in the layout is copied with one UnderlineSpan over its whole length.
        // SpannedString then freezes it, and the click listener set above is unaffected.
        findViewById<TextView>(ViewIds.contactSudy).text = SpannableStringBuilder().apply {
            append(findViewById<TextView>(ViewIds.contactSudy).text, UnderlineSpan(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }.run(::SpannedString)
        findViewById<ImageView>(ViewIds.back).setOnClickListener { onBackPressed() }
    }
}

/*
 * Builds the account settings screen from two UserService checks: whether the login is third-party
 * and whether the email is certified. initView sets visibility, icons and click handlers once,
 * routing taps to EmailActivity, ResetPasswordActivity or DeleteAccountActivity. It then listens
 * on EventBus, so a later verification or email change updates the banner, icon and address
 * without rebuilding the screen.
 */
package com.ixbeno.ui.setting.account

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.adgvcxz.addTo
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.setting.email.EmailActivity
import com.ixbeno.utils.ChangeEmailEvent
import com.ixbeno.utils.VerifyEmailEvent

import io.reactivex.Observable

import org.jetbrains.anko.startActivity

class MyAccountActivity: BaseActivity<ActivityViewModel, ActivityPresenter>() {
    override val layoutId: Int = R.layout.ac_my_account

    override val viewModel = ActivityViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = ResourceUtils.getString(R.string.my_account)

        // The banner shows only for a non-third-party user whose email is uncertified. Third-party
        // users always land in the else branch and get the verified icon, even though their email
        // row is hidden below.
        if (!UserService.isThirdUserLogin() && !UserService.isCertifiedEmail()) {
            findViewById<LinearLayout>(ViewIds.topBar).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.emailStatus).setImageResource(R.mipmap.ic_failed_email)
            findViewById<LinearLayout>(ViewIds.topBar).setOnClickListener {
                startActivity<EmailActivity>()
            }

            // Underline the existing prompt text
            val verifyEmail = findViewById<TextView>(ViewIds.ac_my_account_verify_email)
            // The builder starts empty, so start is 0 and the span covers the whole copied text.
            // For example, a 12-character prompt gets an underline over 0 to 12.
            val builder = SpannableStringBuilder()
            val start = builder.length
            builder.append(findViewById<TextView>(ViewIds.ac_my_account_verify_email).text)
            // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start would be underlined but
            // text appended at the end would not.
            builder.setSpan(UnderlineSpan(), start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            verifyEmail.text = SpannedString(builder)
        } else {
            findViewById<LinearLayout>(ViewIds.topBar).visibility = View.GONE
            findViewById<ImageView>(ViewIds.emailStatus).setImageResource(R.mipmap.ic_verified_email)
        }

        // For third-party logins the reset-password and email rows stay hidden and get no click
        // listeners.
        if (UserService.isThirdUserLogin()) {
            findViewById<RelativeLayout>(ViewIds.resetPassword).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.emailLayout).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(ViewIds.resetPassword).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.emailLayout).visibility = View.VISIBLE

            findViewById<LinearLayout>(ViewIds.emailLayout).setOnClickListener {
                startActivity<EmailActivity>()
            }

            findViewById<RelativeLayout>(ViewIds.resetPassword).setOnClickListener {
                // The mode is passed as an intent extra under the key "data".
                startActivity<ResetPasswordActivity>("data" to ResetPasswordActivity.modifyPasswordMode)
            }
        }

        // When getUser returns null, the TextView is given null and shows no text.
        findViewById<TextView>(ViewIds.email).text = UserService.getUser()?.email

        // Account deletion is offered to every user type.
        findViewById<RelativeLayout>(ViewIds.deleteAccount).setOnClickListener {
            startActivity<DeleteAccountActivity>()
        }

        // Either event is treated as a verified email: the banner is hidden, the icon switches and
        // the address is re-read from UserService. addTo adds the subscription to disposables.
        Observable.merge(
                EventBus.toObservable(VerifyEmailEvent::class.java),
                EventBus.toObservable(ChangeEmailEvent::class.java)
        ).subscribe {
            findViewById<LinearLayout>(ViewIds.topBar).visibility = View.GONE
            findViewById<ImageView>(ViewIds.emailStatus).setImageResource(R.mipmap.ic_verified_email)
            findViewById<TextView>(ViewIds.email).text = UserService.getUser()?.email
        }.addTo(disposables)
    }
}

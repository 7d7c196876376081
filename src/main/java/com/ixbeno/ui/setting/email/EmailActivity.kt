/*
 * Shows the signed-in user's email and its verification state, and offers three actions: request a
 * verification mail, open the change-email screen, or open the send-email screen. initView styles
 * the views and renders the state once. initBinding wires the clicks and renders the state again
 * whenever a ChangeEmailEvent arrives. While a verification-mail countdown runs, the send button
 * is disabled and shows the seconds left. Every subscription is added to disposables.
 */
package com.ixbeno.ui.setting.email

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import com.adgvcxz.addTo
import com.adgvcxz.toEvents
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ex.addAction
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.drawable
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toObservable
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.request.SendVerifyCode
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.ChangeEmailEvent
import com.ixbeno.utils.ex.loading
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.ac_email.*
import org.jetbrains.anko.startActivity
import top.defaults.drawabletoolbox.DrawableBuilder

class EmailActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {
    override val layoutId = R.layout.ac_email

    override val viewModel = ActivityViewModel()

    override fun initBinding() {
        viewModel.toEvents {
            addAction({ clicks() }, ac_email_change_email to {
                startActivity<ChangeEmailActivity>()
            }, ac_mail_send_verification_email to {
                // Uses the current user's email, or an empty string when there is no user; the
                // success toast is posted only for a response that gets past catchError, after
                // which flatMap replaces it with the countdown.
                SendVerifyCode(UserService.getUser()?.email ?: "", "0").checkUserRequest()
                        .loading()
                        .catchError().flatMap {
                            ShowSuccessToast(R.string.check_your_email_to_verify.string).post()
                            // Counts down 60 seconds before the mail can be sent again
                            Observable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS).map { 60 - it }
                        }.observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                            // Runs once the countdown's last tick has been emitted, turning the
                            // button back on and restoring its plain label.
                            ac_mail_send_verification_email.isEnabled = true
                            ac_mail_send_verification_email.setText(R.string.send_verification_email)
                        }.subscribe {
                            // intervalRange emits 0 to 59, one per second with no initial delay,
                            // and the map turns these into 60 down to 1, so the label reads "(60)"
                            // through "(1)".
                            ac_mail_send_verification_email.isEnabled = false
                            ac_mail_send_verification_email.text =
                                    R.string.send_verification_email.string + "($it)"
                        }
                        .addTo(disposables)
            }, sendEmail to {
                startActivity<SendEmailActivity>()
            })
        }.addTo(disposables)

        // Re-renders after the email changes on another screen; observeOn moves the view updates
        // onto the main thread.
        ChangeEmailEvent::class.java.toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe { updateVerificationViews() }.addTo(disposables)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbar.navigationIcon = R.mipmap.ic_editprofile_back.drawable
        supportActionBar?.title = R.string.email_first_up.string
        with(ac_mail_send_verification_email) {
            // Gives the send button a rounded background filled with c1, the same colour used to
            // tint the send-email icon.
            val build = DrawableBuilder().apply {
                rounded()
                solidColor(R.color.c1.color)
            }.build()
            background = build
        }
        sendEmail.setColorFilter(R.color.c1.color, PorterDuff.Mode.SRC_IN)
        updateVerificationViews()
        // Runs only once in initView, so a ChangeEmailEvent does not bring these two views back.
        if (UserService.isCertifiedEmail()) {
            sendEmail.visibility = View.GONE
            sendEmailDescription.visibility = View.GONE
        }

    }

    /**
     * Picks one of two looks. With no user, the unverified look shows. With a third-party login or
     * a certified email, the button is hidden and the verified look shows. Otherwise the
     * unverified look shows with the button visible.
     */
    private fun updateVerificationViews() {
        if (UserService.getUser() == null) {
            ac_mail_send_verification_email.visibility = View.VISIBLE
            ac_email_verify_email.setImageResource(R.mipmap.ic_failed_email_big)
            ac_email_verify_text.setText(R.string.verify_your_email_to_enjoy_more)
        } else {
            if (UserService.isThirdUserLogin() || UserService.isCertifiedEmail()) {
                ac_mail_send_verification_email.visibility = View.GONE
                ac_email_verify_email.setImageResource(R.mipmap.ic_verified_email_big)
                ac_email_verify_text.setText(R.string.your_email_has_been_verified)
            } else {
                ac_mail_send_verification_email.visibility = View.VISIBLE
                ac_email_verify_email.setImageResource(R.mipmap.ic_failed_email_big)
                ac_email_verify_text.setText(R.string.verify_your_email_to_enjoy_more)
            }
        }

        // Left blank when there is no user.
        ac_email_email.text = UserService.getUser()?.email ?: ""
    }

}

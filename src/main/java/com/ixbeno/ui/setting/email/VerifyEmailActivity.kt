/*
 * Drives one email-code screen whose mode comes from the "data" extra and decides which address is
 * shown, which request the send button makes, and what happens after a code is accepted. The send
 * button and the automatic start in initView both run countDown, which locks sending for a 60-step
 * timer. The submit button stays disabled until the captcha field has text, except in
 * FORGOT_PASSWORD mode. A successful check updates the cached user through UserService, may post
 * an event, may open ResetPasswordActivity, and then finishes.
 */
package com.ixbeno.ui.setting.email

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.adgvcxz.addTo
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.request.ChangeEmailSendCode
import com.ixbeno.content.request.CheckVerifyCode
import com.ixbeno.content.request.ConfirmChangeEmail
import com.ixbeno.content.request.SendVerifyCode
import com.ixbeno.network.ApiThrowable
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.setting.account.ResetPasswordActivity
import com.ixbeno.utils.ChangeEmailEvent
import com.ixbeno.utils.VerifyEmailEvent
import com.ixbeno.utils.ex.loading
import kotlinx.android.synthetic.main.ac_verify_email.*
import timber.log.Timber

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.jetbrains.anko.email

class VerifyEmailActivity :
    BaseActivity<ActivityViewModel, ActivityPresenter>() {
    /**
     * Mode values that callers pass in the "data" extra; flag compares against them and both click
     * handlers branch on them.
     */
    companion object {
        val RESET_PASSWORD = 0
        val VERIFY_EMAIL = 1
        val REGISTER = 2
        val FORGOT_PASSWORD = 3
        val CHANGE_EMAIL = 4
    }

    override val layoutId: Int = R.layout.ac_verify_email
    override val viewModel: ActivityViewModel = ActivityViewModel()
    /**
     * Set in initView before any click can run, so the request handlers and censorEmail can read
     * it safely.
     */
    private lateinit var email: String
    /**
     * Only assigned in CHANGE_EMAIL mode, and every read sits behind a flag == CHANGE_EMAIL check.
     */
    lateinit var mChangeEmailSendCode: ChangeEmailSendCode
    /**
     * Read lazily from the launching intent; a missing "data" extra falls back to VERIFY_EMAIL.
     */
    val flag by lazy {
        intent.getIntExtra("data", VERIFY_EMAIL)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.verify_email.string
        Timber.e(UserService.getUser()?.email + "     " + intent.getStringExtra("data1"))
        // The cached user's address wins over the "data1" string extra, and an empty string is the
        // last fallback, which censorEmail shows as the unknown text.
        email = UserService.getUser()?.email ?: intent.getStringExtra("data1") ?: ""
        // In reset and forgot-password modes the send button starts enabled; in every other mode
        // the 60-second lock starts as soon as the screen opens.
        if (flag != RESET_PASSWORD && flag != FORGOT_PASSWORD)
            countDown()
        val content = getString(R.string.verify_email_description, censorEmail)
        val color = ForegroundColorSpan(ContextCompat.getColor(this, R.color.c4))
        val spannableString = SpannableString(content)
        // The colour covers censorEmail.length characters starting just after the first ':' in the
        // formatted text, for example 11 to 20 for a colon at 10 and "***@x.com".
        spannableString.setSpan(
            color, content.indexOf(":") + 1,
            content.indexOf(":") + censorEmail.length + 1,
            33
        )
        description.text = spannableString
        // Stays disabled until the captcha watcher sees text.
        submit.setEnabled(false)
        when (flag) {
            VERIFY_EMAIL -> {
            }
            RESET_PASSWORD -> {
                initDescription()
            }
            REGISTER -> {
                supportActionBar?.title = R.string.activate_account.string
                initDescription()
            }
            FORGOT_PASSWORD -> {
                // Forgot-password mode lets the user press submit before typing; the click
                // handler's empty check then shows the prompt toast.
                submit.setEnabled(true)
                initDescription()
            }
            CHANGE_EMAIL -> {
                supportActionBar?.title = R.string.change_email.string
                // In this mode "data1" carries a parcelable, not a string, and the non-null
                // assertion makes a missing extra crash the screen here.
                mChangeEmailSendCode = intent.getParcelableExtra<ChangeEmailSendCode>("data1")!!
                email = mChangeEmailSendCode.new_email
                // Rebuilds the description, because email has just changed to the new address and
                // the earlier span was sized for the old one.
                val content = getString(R.string.verify_email_description, censorEmail)
                val color = ForegroundColorSpan(ContextCompat.getColor(this, R.color.c4))
                val spannableString = SpannableString(content)
                spannableString.setSpan(
                    color,
                    content.indexOf(":") + 1,
                    content.indexOf(":") + censorEmail.length + 1,
                    33
                )
                description.text = spannableString
            }
        }
        captcha.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // A null or empty field disables submit, and any text enables it.
                submit.setEnabled(!(editable == null || editable.isEmpty()))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        supportEmail.setOnClickListener {
            email("support@app.example")
        }
        // Both branches restart countDown only when the request succeeds, so a failed send leaves
        // the button enabled.
        send.setOnClickListener {
            if (flag == CHANGE_EMAIL) {
                mChangeEmailSendCode.request()
                    .loading()
                    .catchError({
                        // Only two API error codes get a toast from this handler. Other codes and
                        // non-API errors show nothing here.
                        if (it is ApiThrowable) {
                            Timber.e("${it.code}     ${it.message}")
                            when (it.code) {
                                ApiThrowable.EMAIL_REGISTED -> {
                                    ShowFailedToast(it.message ?: "").post()
                                }
                                ApiThrowable.PASSWORD_WRONG -> {
                                    ShowFailedToast(R.string.err_50002.string).post()
                                }
                            }
                        }
                    })
                    .subscribe({
                        countDown()
                    })
                    .addTo(disposables)
            } else {
                // Reset and forgot-password modes send type "1" and all other modes send "0". The
                // submit handler repeats the same mapping for CheckVerifyCode, so the two must
                // stay in step.
                val type = if (flag == RESET_PASSWORD || flag == FORGOT_PASSWORD) "1"
                else "0"
                SendVerifyCode(email, type)
                    .request(true)
                    .loading()
                    .catchError()
                    .subscribe({
                        countDown()
                    })
                    .addTo(disposables)
            }
        }
        submit.setOnClickListener {
            val code = captcha.text.toString()
            // Also guards forgot-password mode, where submit is enabled before any input.
            if (code.isEmpty()) {
                val message = R.string.please_input_captcha.string
                ShowFailedToast(message).post()
                return@setOnClickListener
            }
            // Confirms with the stored original email and password plus the new address, not the
            // email field used by the other modes.
            if (flag == CHANGE_EMAIL) {
                ConfirmChangeEmail(
                    mChangeEmailSendCode.original_email,
                    mChangeEmailSendCode.original_password,
                    mChangeEmailSendCode.new_email,
                    code
                )
                    .request(true)
                    .loading()
                    // A wrong or expired code shows the server's message and the screen stays.
                    .catchError()
                    .subscribe({
                        // Marks the cached user as email-certified and stores the new address
                        // before the event is posted, so listeners that read UserService see the
                        // updated user.
                        val user = UserService.getUser()
                        UserService.acceptUser(
                            user?.copy(
                                is_certified_email = "1",
                                email = mChangeEmailSendCode.new_email
                            )
                        )
                        ChangeEmailEvent(mChangeEmailSendCode.new_email).post()
                        finish()
                    })
                    .addTo(disposables)
            } else {
                val type = if (flag == RESET_PASSWORD || flag == FORGOT_PASSWORD)
                    "1"
                else
                    "0"
                CheckVerifyCode(email, type, code)
                    .request(true)
                    .loading()
                    // A wrong or expired code shows the server's message and the screen stays.
                    .catchError()
                    .subscribe({
                        // Every successful mode marks the cached user as certified before the
                        // per-mode navigation below.
                        val user = UserService.getUser()
                        UserService.acceptUser(
                            user?.copy(
                                is_certified_email = "1"
                            )
                        )
                        // REGISTER has no branch, so it only updates the user and finishes without
                        // setting a result.
                        when (flag) {
                            RESET_PASSWORD -> {
                                val intent = Intent(this@VerifyEmailActivity, ResetPasswordActivity::class.java)
                                intent.putExtra("data", ResetPasswordActivity.resetPasswordMode)
                                intent.putExtra(ResetPasswordActivity.verifyCodeExtraKey, code)
                                intent.putExtra(ResetPasswordActivity.emailExtraKey, email)
                                // CLEAR_TOP removes any activities above an existing
                                // ResetPasswordActivity in the task instead of stacking another
                                // copy on top.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                                VerifyEmailEvent.post()
                            }
                            FORGOT_PASSWORD -> {
                                // With no known address the password screen opens in
                                // forgot-password mode and no VerifyEmailEvent is posted. A known
                                // address takes the reset path and posts the event.
                                if (email.isEmpty()) {
                                    val intent = Intent(this@VerifyEmailActivity, ResetPasswordActivity::class.java)
                                    intent.putExtra("data", ResetPasswordActivity.forgotPasswordMode)
                                    intent.putExtra(ResetPasswordActivity.verifyCodeExtraKey, code)
                                    intent.putExtra(ResetPasswordActivity.emailExtraKey, email)
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(this@VerifyEmailActivity, ResetPasswordActivity::class.java)
                                    intent.putExtra("data", ResetPasswordActivity.resetPasswordMode)
                                    intent.putExtra(ResetPasswordActivity.verifyCodeExtraKey, code)
                                    intent.putExtra(ResetPasswordActivity.emailExtraKey, email)
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    startActivity(intent)
                                    VerifyEmailEvent.post()
                                }
                            }
                            // The caller receives RESULT_OK only in this mode.
                            VERIFY_EMAIL -> {
                                setResult(Activity.RESULT_OK)
                                VerifyEmailEvent.post()
                            }
                        }
                        // Runs after any navigation in the branches above, so this screen is gone
                        // when the next one appears.
                        finish()
                    })
                    .addTo(disposables)
            }
        }
    }

    /**
     * Locks the send button and counts from 59 to 0, showing the resend label with the number in
     * brackets. It is collected in lifecycleScope, so the timer stops when the activity is
     * destroyed.
     */
    private fun countDown() {
        send.setEnabled(false)
        (59 downTo 0).asFlow()
            .onEach {
                send.text = "${R.string.resend.string}($it)"
                // The last value, 0, swaps the label back to the plain send text and re-enables
                // the button before the final one-second wait.
                if (it == 0) {
                    send.text = R.string.send.string
                    send.setEnabled(true)
                }
                // The delay comes after each update, so each number stays visible for one second,
                // about 60 seconds in all.
                delay(1000)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Used in reset, register and forgot-password modes and overwrites the description set earlier
     * in initView with the second text resource.
     */
    private fun initDescription() {
        val content = getString(R.string.verify_email_description2, censorEmail)
        val color = ForegroundColorSpan(ContextCompat.getColor(this, R.color.c4))
        val spannableString = SpannableString(content)
        // Offsets are +2 instead of +1, so the colour starts two characters after the first ':',
        // which skips one character (such as a space) between the colon and the address.
        spannableString.setSpan(
            color,
            content.indexOf(":") + 2,
            content.indexOf(":") + censorEmail.length + 2,
            33
        )
        description.text = spannableString
    }

    // Masks the part before '@'; longer local parts keep their first and last character
    private val censorEmail: String
        get() {
            // An empty address, or one whose '@' is the first character, gives the unknown text.
            return when {
                email.isEmpty() -> getString(R.string.unknown)
                else -> {
                    val beforeAt = email.substring(0, email.lastIndexOf("@"))
                    val afterAt = email.substring(email.lastIndexOf("@"))
                    if (beforeAt.isEmpty()) {
                        getString(R.string.unknown)
                    } else {
                        when {
                            beforeAt.length <= 4 -> {
                                var star = ""
                                for (i in 0..(beforeAt.length - 1)) {
                                    star = "$star*"
                                }
                                star + afterAt
                            }
                            else -> {
                                var star = ""
                                for (i in 1..(beforeAt.length - 2)) {
                                    star = "$star*"
                                }
                                beforeAt.substring(0, 1) + star + email.substring(
                                    email.lastIndexOf(
                                        "@"
                                    ) - 1
                                )
                            }
                        }
                    }
                }
            }
        }

}

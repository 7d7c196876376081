package com.ixbeno.ui.setting.email

import android.os.Bundle
import android.util.Patterns
import android.widget.EditText
import android.widget.TextView
import com.adgvcxz.addTo
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.request.ChangeEmailSendCode
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.ex.loading
import org.jetbrains.anko.startActivity

/**
 * Moves the account to another e-mail: the password and the new address here, then the code
 * mailed to that address on the verify screen, which confirms the change.
 */
class ChangeEmailActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

    override val layoutId = R.layout.ac_change_email

    override val viewModel = ActivityViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.change_email.string
        findViewById<TextView>(R.id.submit).setOnClickListener {
            val password = findViewById<EditText>(R.id.password).text.toString()
            val newEmail = findViewById<EditText>(R.id.email).text.toString().trim()
            when {
                password.isEmpty() -> ShowFailedToast(R.string.please_input_password.string).post()
                !Patterns.EMAIL_ADDRESS.matcher(newEmail).matches() -> ShowFailedToast(R.string.email_format_incorrect.string).post()
                else -> {
                    val sendCode = ChangeEmailSendCode(UserService.getUser()?.email ?: "", password, newEmail)
                    sendCode.request().loading().catchError().subscribe {
                        // The verify screen sends the code again on "resend" and confirms with it.
                        startActivity<VerifyEmailActivity>("data" to VerifyEmailActivity.CHANGE_EMAIL, "data1" to sendCode)
                        finish()
                    }.addTo(disposables)
                }
            }
        }
    }
}

/*
 * Starts account removal in one of two ways, depending on how the user signed in. For third-party
 * logins the password row is hidden and submit goes straight to DeactivateAccountActivity. For
 * other users, submit needs a non-empty password, which it checks with a VerifyPassword request
 * under a loading indicator before handing the result to VerifyPasswordConsumer. A forgot-password
 * link opens VerifyEmailActivity in its forgot-password mode.
 */
package com.ixbeno.ui.setting.account

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.adgvcxz.addTo
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.request.VerifyPassword
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.setting.email.VerifyEmailActivity
import com.ixbeno.utils.ex.loading
import org.jetbrains.anko.startActivity

class DeleteAccountActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {
    private val layoutRes = R.layout.ac_delete_account

    override val viewModel = ActivityViewModel()

    override val layoutId get() = layoutRes

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.deactivate_account.string

        // The row is hidden for third-party logins because submit skips the password check in that
        // case. Both places call isThirdUserLogin separately, so they agree only if it gives the
        // same answer each time.
        findViewById<LinearLayout>(ViewIds.passwordLayout).visibility =
            if (UserService.isThirdUserLogin())
                View.GONE
            else
                View.VISIBLE

        // The help page address is joined straight onto the second description string, with no
        // separator added here.
        findViewById<TextView>(ViewIds.description).text = R.string.delete_account_description_1.string + "\n\n" +
                R.string.delete_account_description_2.string + "https://support.google.com/googleplay/answer/7018481"

        findViewById<TextView>(ViewIds.forgotPassword).setOnClickListener {
            startActivity<VerifyEmailActivity>("data" to VerifyEmailActivity.FORGOT_PASSWORD)
        }

        findViewById<TextView>(ViewIds.submit).setOnClickListener {
            // Login type is checked again at tap time rather than read from the password row's
            // visibility.
            if (UserService.isThirdUserLogin()) {
                startActivity<DeactivateAccountActivity>()
            } else {
                val pwd = findViewById<EditText>(ViewIds.password).text.toString()
                when {
                    // An empty password stops here with a toast, so no request is made.
                    pwd.isEmpty() -> ShowFailedToast(R.string.please_input_password.string).post()
                    else -> VerifyPassword(pwd).request(true)
                        .loading()
                        .catchError()
                        .subscribe(VerifyPasswordConsumer(this))
                        .addTo(disposables)
                }
            }
        }
    }
}

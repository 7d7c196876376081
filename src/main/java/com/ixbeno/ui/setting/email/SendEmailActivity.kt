/*
 * Shows the signed-in user's address and, on Send, asks the server to mail a verification code
 * there. Only after the request succeeds does it open the verify screen in its verify-email mode
 * and close itself.
 */
package com.ixbeno.ui.setting.email

import android.os.Bundle
import android.widget.TextView
import com.adgvcxz.addTo
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.request.SendVerifyCode
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.ex.loading
import org.jetbrains.anko.startActivity

/** Mails a code to the user's own address, then takes it on the verify screen. */
class SendEmailActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

    override val layoutId = R.layout.ac_send_email

    override val viewModel = ActivityViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.verify_email.string
        // With no signed-in user the address is empty, and Send requests a code for the empty
        // string.
        val email = UserService.getUser()?.email ?: ""
        findViewById<TextView>(R.id.email).text = email
        findViewById<TextView>(R.id.send).setOnClickListener {
            SendVerifyCode(email, "0").request().loading().catchError().subscribe {
                // The mode tells the verify screen it checks the user's own address rather than a
                // change of address; finishing here keeps this screen out of the back stack.
                startActivity<VerifyEmailActivity>("data" to VerifyEmailActivity.VERIFY_EMAIL)
                finish()
            }.addTo(disposables)
        }
    }
}

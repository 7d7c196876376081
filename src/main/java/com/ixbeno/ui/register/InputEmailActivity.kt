/*
 * Collects an email address for a password reset. A submit tap checks the field and either posts a
 * failure toast through EventBus or opens VerifyEmailActivity in RESET_PASSWORD mode with the
 * address. This screen stays open behind verification and closes itself when a ResetSuccessEvent
 * arrives on EventBus; that subscription is tied to disposables.
 */
package com.ixbeno.ui.register

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.adgvcxz.addTo
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.isEmail
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.ui.setting.email.VerifyEmailActivity
import com.ixbeno.utils.ResetSuccessEvent
import org.jetbrains.anko.startActivity

class InputEmailActivity : EmptyActivity() {
    override val layoutId: Int = R.layout.ac_input_email
    override var pageTitle: String? = ResourceUtils.getString(R.string.input_email)

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        findViewById<TextView>(ViewIds.ac_input_email_submit).setOnClickListener {
            val email = findViewById<EditText>(ViewIds.ac_input_email_email).text.toString()
            // Emptiness is checked before format so a blank field gets its own message; any
            // non-empty text, whitespace included, goes on to the isEmail check.
            if (email.isEmpty()) {
                EventBus.post(ShowFailedToast(
                        ResourceUtils.getString(R.string.please_input_email_address)
                ))
            } else if (!email.isEmail) {
                EventBus.post(ShowFailedToast(
                        ResourceUtils.getString(R.string.email_format_incorrect)
                ))
            } else {
                // The mode and the address travel as the extras "data" and "data1".
                startActivity<VerifyEmailActivity>("data" to VerifyEmailActivity.RESET_PASSWORD,
                        "data1" to email)
            }
        }

        EventBus.toObservable(ResetSuccessEvent::class.java)
                .subscribe {
                    finish()
                }.addTo(disposables)
    }
}

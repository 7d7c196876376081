/*
 * Withdrawal form that receives the maximum amount as a string extra. It checks the four fields
 * for blanks, then checks that the amount lies between 100 and that maximum, and only then sends
 * SubmitWithdraw. A response with success "1" shows a tip dialog. The dialog's callback posts
 * RefreshWithdrawHistory, which the history screen listens for, and then closes this screen.
 */
package com.ixbeno.ui.withdraw

import android.content.Context
import android.os.Bundle
import com.adgvcxz.addTo
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.content.request.SubmitWithdraw
import com.ixbeno.dialog.showTipWithImageDialog
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.RefreshWithdrawHistory
import com.ixbeno.utils.ex.loading
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.jetbrains.anko.startActivity

class WithdrawActivity : EmptyActivity() {

    companion object {

        /**
         * The amount goes under the "data" key, which maxCount reads back.
         */
        fun start(context: Context, maxMoney: String) {
            context.startActivity<WithdrawActivity>("data" to maxMoney)
        }
    }

    override val layoutId: Int
        get() = R.layout.activity_withdraw

    override var pageTitle: String? = R.string.withdraw.string

    /**
     * Parsed lazily on first use. A missing or non-numeric extra gives 0.0, so every amount then
     * fails one of the range checks.
     */
    private val maxCount by lazy {
        intent.getStringExtra("data")?.toDoubleOrNull() ?: 0.0
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The hint shows the Double form of the maximum; for example, the extra "250" is shown as
        // "250.0".
        amount.hint = getString(R.string.less_than, maxCount.toString())

        submit.setOnClickListener {
            // Checks run in a fixed order, and the first failure shows a single toast and stops
            // the submit.
            if (amount.text.isBlank()) {
                ShowFailedToast(R.string.draw_amount_empty.string).post()
                return@setOnClickListener
            }
            if (bank.text.isBlank()) {
                ShowFailedToast(R.string.draw_bank_empty.string).post()
                return@setOnClickListener
            }
            if (account.text.isBlank()) {
                ShowFailedToast(R.string.draw_account_empty.string).post()
                return@setOnClickListener
            }
            if (name.text.isBlank()) {
                ShowFailedToast(R.string.draw_name_empty.string).post()
                return@setOnClickListener
            }
            // Unparseable text counts as 0.0, so it passes this check and is rejected by the next
            // one. If maxCount is below 100, no amount passes: with a maximum of 80, 90 fails here
            // and 50 fails below.
            if ((amount.text.toString().toDoubleOrNull() ?: 0.0) > maxCount) {
                ShowFailedToast(getString(R.string.draw_amount_more_than_available, maxCount.toString())).post()
                return@setOnClickListener
            }
            // 100 itself is accepted; 99.99 is rejected.
            if ((amount.text.toString().toDoubleOrNull() ?: 0.0) < 100) {
                ShowFailedToast(R.string.draw_amount_less_than_100.string).post()
                return@setOnClickListener
            }
            // The raw field text is sent, not the parsed number. The argument order (amount,
            // account, bank, name) differs from the order of the checks above.
            SubmitWithdraw(amount.text.toString(), account.text.toString(), bank.text.toString(), name.text.toString())
                    .request()
                    .loading()
                    // The request has shown the server's refusal; the form stays open.
                    .catchError(false)
                    .subscribe {
                        // Any other success value does nothing, and the form stays filled in.
                        if (it.success == "1") {
                            showTipWithImageDialog(R.string.draw_success_tip, R.mipmap.pic_popup_successful) {
                                RefreshWithdrawHistory.post()
                                finish()
                            }
                        }
                    }
                    .addTo(disposables)
        }
    }
}

/*
 * Lists the user's withdrawal transactions through BaseRequestListActivity, which is supplied with
 * the request, the item view model and the item view. A balance from GetBalance is shown in the
 * header. That balance decides whether the withdraw button opens WithdrawActivity and is passed on
 * as that form's maximum. A RefreshWithdrawHistory event, posted after a successful withdrawal,
 * reloads both the balance and the list.
 */
package com.ixbeno.ui.withdraw

import android.os.Bundle
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.Refresh
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.content.request.GetBalance
import com.ixbeno.content.response.Transaction
import com.ixbeno.dialog.showTipDialog
import com.ixbeno.items.withdraw.ItemWithdrawView
import com.ixbeno.items.withdraw.WithdrawViewModel
import com.ixbeno.items.withdraw.toWithdrawModel
import com.ixbeno.network.request.WithdrawHistoryRequest
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.utils.RefreshWithdrawHistory
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_withdraw_history.*
import java.util.concurrent.TimeUnit

class WithdrawHistoryActivity : BaseRequestListActivity<Transaction>() {

    /**
     * Stays 0.0 until GetBalance answers, so a tap on draw before then shows the under-100 toast.
     */
    private var availableMoney = 0.0

    override var pageTitle: String? = R.string.withdraw.string
    override val layoutId: Int
        get() = R.layout.activity_withdraw_history

    private fun getBalance() {
        GetBalance()
                .request()
                .subscribe {
                    // The raw balance string is shown with a leading dollar sign. If it does not
                    // parse, the text still shows it while availableMoney becomes 0.0.
                    money.text = "$${it.balance}"
                    availableMoney = it.balance.toDoubleOrNull() ?: 0.0
                }.addTo(disposables)
    }

    override fun getNoDataImageRes() =
        R.mipmap.pic_withdrawcash_imgdefault

    override fun createItemView(viewModel: RecyclerItemViewModel<out com.adgvcxz.IModel>) = ItemWithdrawView()

    override fun createRequest(): WithdrawHistoryRequest {
        return WithdrawHistoryRequest()
    }

    /**
     * Each transaction maps to exactly one item view model, emitted at once through just().
     */
    override fun createItemViewModel(position: Int, model: Transaction): Observable<RecyclerItemViewModel<out com.adgvcxz.IModel>> {
        return WithdrawViewModel(model.toWithdrawModel()).just()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        getBalance()
        tip.setOnClickListener {
            showTipDialog(R.string.draw_tip)
        }
        draw.setOnClickListener {
            // The same 100 limit as the form's minimum, so the form never opens when no amount
            // could pass it.
            if (availableMoney < 100) {
                ShowFailedToast(R.string.draw_amount_less_than_100.string).post()
                return@setOnClickListener
            }
            // The Double is passed as text; for example, 250.0 becomes "250.0", which
            // WithdrawActivity parses back.
            WithdrawActivity.start(this@WithdrawHistoryActivity, availableMoney.toString())
        }
        // Each event waits 300 ms, then reloads the balance and sends Refresh to reload the list.
        // The subscription ends with disposables.
        RefreshWithdrawHistory::class.java.toObservable()
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribe {
                    getBalance()
                    viewModel.recyclerViewModel.action.onNext(Refresh)
                }
                .addTo(disposables)
    }
}

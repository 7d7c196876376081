/*
 * Asks the user to confirm spending coins on a feature, showing the cost and the current balance
 * in a custom MaterialDialog. The buy and cancel views push POSITIVE or NEGATIVE into a serialized
 * subject and close the dialog, while UpdateCoins events keep the balance text current. Dismissal
 * completes the subject and disposes every subscription, so an instance serves a single showing.
 */
package com.ixbeno.dialog

import android.content.Context
import android.widget.TextView
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.torririx.base.dialog.DialogAction
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.CoinManager
import com.ixbeno.utils.UpdateCoins
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class FeatureDialog(private val context: Context, title: String, spend: String) {

    private val disposables = CompositeDisposable()
    private val actions = PublishSubject.create<DialogAction>().toSerialized()
    private val dialog = MaterialDialog(context).apply {
        this.customView(
                viewRes = R.layout.dialog_feature
        )
        this.onDismiss {
            // This also runs after button presses, where the subject is already complete and the
            // second completion is ignored; any other dismissal completes with no item.
            actions.onComplete()
            // dispose, not clear: anything added afterwards, such as the coin load in a later
            // showForResult, is disposed as soon as it is added.
            disposables.dispose()
        }
        findViewById<TextView>(ViewIds.title).text = title
        findViewById<TextView>(ViewIds.spendCoins).text = spend
        val accountCoins = CoinManager.currentCoins()
        findViewById<TextView>(ViewIds.accountCoins).text = "$accountCoins ${ResourceUtils.getString(R.string.coins)}"
        findViewById<TextView>(ViewIds.cancel).clicks().subscribe {
            actions.onNext(DialogAction.NEGATIVE)
            actions.onComplete()
            dismiss()
        }.addTo(disposables)
        findViewById<TextView>(ViewIds.buy).clicks().subscribe {
            actions.onNext(DialogAction.POSITIVE)
            actions.onComplete()
            dismiss()
        }.addTo(disposables)
        EventBus.toObservable(UpdateCoins::class.java).subscribe(object : Consumer<UpdateCoins> {
            override fun accept(t: UpdateCoins) {
                val accountCoins = CoinManager.currentCoins()
                findViewById<TextView>(ViewIds.accountCoins).text = "${accountCoins ?: ""} ${ResourceUtils.getString(R.string.coins)}"
            }
        }).addTo(disposables)
    }

    fun showForResult(): Observable<DialogAction> {
        dialog.show()
        // Balance not loaded yet: fetch it, the UpdateCoins event refreshes the text
        if (CoinManager.currentCoins() == "0") {
            CoinManager.loadCoinNumber().subscribe().addTo(disposables)
        }
        // A PublishSubject replays nothing, so callers must subscribe before the user presses a
        // button.
        return actions
    }
}

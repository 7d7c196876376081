/*
 * Builds a bottom-sheet login dialog and publishes each submitted email and password as a stream.
 * Clicking next pushes an EmailLogin into a serialized subject. Edits to either field re-check
 * whether next is enabled, and the eye icon toggles password visibility. The Rx subscriptions are
 * collected in one CompositeDisposable, which is passed to the dismiss listener.
 */
package com.ixbeno.dialog

import android.app.Dialog
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.EmailLogin
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import kotlin.Pair

class LoginWindow(activity: AppCompatActivity) {
    /**
     * Serialized so that onNext calls arriving from different threads are delivered one at a time.
     */
    private val action = PublishSubject.create<EmailLogin>().toSerialized()
    val dialog = MaterialDialog(activity, BottomSheet(LayoutMode.WRAP_CONTENT))

    init {
        val disposables = CompositeDisposable()

        dialog.customView(R.layout.pop_login,
            noVerticalPadding = true,
            dialogWrapContent = true)

        val layout = dialog.view

        // Disabled until the text-change subscription below first evaluates the fields.
        layout.findViewById<TextView>(ViewIds.next).isEnabled = false

        layout.findViewById<TextView>(ViewIds.next).clicks()
            .doOnNext {
                action.onNext(EmailLogin(layout.findViewById<EditText>(ViewIds.email).text.toString(), layout.findViewById<EditText>(ViewIds.password).text.toString()))
            }
            .subscribe()
            .addTo(disposables)

        // Merged so that an edit in either field re-checks both. textChanges emits the current
        // text on subscribe, so the button state is set right away.
        Observable
            .merge(layout.findViewById<EditText>(ViewIds.email).textChanges(),
                layout.findViewById<EditText>(ViewIds.password).textChanges())
            .subscribe(ButtonStateUpdater(layout))
            .addTo(disposables)

        layout.findViewById<TextView>(ViewIds.forgot).setOnClickListener(ForgotClickListener(activity))

        layout.findViewById<ImageView>(ViewIds.close).setOnClickListener(CloseClickListener(dialog))

        layout.findViewById<ImageView>(ViewIds.eye).clicks()
            .subscribe(PasswordToggler(layout))
            .addTo(disposables)

        dialog.onDismiss(DialogDismissListener(disposables))
    }

    /**
     * Shows the dialog and pairs each submitted login with the dialog, so callers can close it
     * after handling the login. Only clicks made after subscribing are seen, because a
     * PublishSubject does not replay.
     */
    fun showAction(): Observable<Pair<EmailLogin, Dialog>> {
        dialog.show()

        return action.map { it to dialog }
    }
}

/*
 * Builds MaterialDialog prompts for a Context. Two of them wrap a dialog in a cold Observable that
 * emits the pressed button and completes on dismissal. A privacy consent dialog records
 * acceptance, starts IM work for a logged-in user and posts an event, and runOrShowAuthorization
 * gates an action behind that consent.
 */
package com.ixbeno.dialog

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.torririx.base.dialog.DialogAction
import com.torririx.base.BaseApplication
import com.torririx.base.util.ex.EventBus
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.isPrivacyAccepted
import com.ixbeno.utils.AuthorizedEvent
import com.ixbeno.utils.UnreadBadgeManager
import com.ixbeno.utils.rong.IMUtil
import io.reactivex.Observable

fun Context.createMessageDialog(@StringRes title: Int, content: String, @StringRes positive: Int = R.string.ok, dismiss: Boolean = true): Observable<DialogAction> {
    // Each subscription builds and shows its own dialog. A positive press emits POSITIVE, and the
    // stream completes whenever the dialog closes, so dismissing without a press completes with no
    // item.
    return Observable.create<DialogAction> {
        val dialog = createMaterialDialog().apply {
            this.title(title)
            this.message(text = content)
            this.positiveButton(positive) { _ ->
                it.onNext(DialogAction.POSITIVE)
            }
            // With dismiss false, neither a back press nor an outside tap closes the dialog.
            this.cancelable(dismiss)
            this.cancelOnTouchOutside(dismiss)
            this.onDismiss { _ ->
                it.onComplete()
            }
        }
        dialog.show()
    }
}

fun Context.createChoiceDialog(@StringRes title: Int, @StringRes content: Int, @StringRes positive: Int = R.string.ok, @StringRes negative: Int = R.string.cancel): Observable<DialogAction> {
    return Observable.create<DialogAction> {
        val dialog = createMaterialDialog().apply {
            this.title(title)
            message(content)
            positiveButton(positive) { _ ->
                it.onNext(DialogAction.POSITIVE)
            }
            // This dialog can also emit NEGATIVE. Closing it without either button completes the
            // stream without emitting.
            negativeButton(negative) { _ ->
                it.onNext(DialogAction.NEGATIVE)
            }
            this.onDismiss { _ ->
                it.onComplete()
            }
        }
        dialog.show()
    }
}

fun Context.createMaterialDialog(): MaterialDialog = MaterialDialog(this)

fun Context.showAuthorizationDialog(accepted: (() -> Unit)? = null) {
    // Only a focused Activity shows the prompt; any other context returns silently, and accepted
    // never runs.
    if (this is Activity && this.hasWindowFocus()) {
        createMaterialDialog().apply {
            title(R.string.authorization)
            message(R.string.authorization_content)
            // Declining only closes the dialog: consent stays unset and accepted is dropped.
            negativeButton(R.string.cancel)
            positiveButton(R.string.i_agree) { _ ->
                isPrivacyAccepted = true

                // Once accepted, start IM and, for a logged-in user, connect and load unread counts
                IMUtil.init(BaseApplication.shared)
                if (UserService.getUser() != null) {
                    // The connection's subscription is tied to UserService's disposables, not to
                    // this dialog.
                    IMUtil.connectIfLoggedIn().subscribe().addTo(UserService.disposables)
                    UnreadBadgeManager.loadMessageUnread()
                }
                EventBus.post(AuthorizedEvent)
                accepted?.invoke()
            }
            show()
        }
    }
}

/**
 * A function passed while consent is missing runs once the user accepts; declining drops it.
 */
fun Context.runOrShowAuthorization(function: (() -> Unit)?) {
    // The function is also dropped when the prompt cannot show because the context is not a
    // focused Activity.
    if (isPrivacyAccepted) {
        function?.invoke()
    } else {
        showAuthorizationDialog(function)
    }
}

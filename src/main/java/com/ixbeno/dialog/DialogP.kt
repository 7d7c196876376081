package com.ixbeno.dialog

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.sudy.cougar.R
import io.reactivex.Observable

/**
 * A titled message with one button; emits once when the button is pressed. [cancelable] false
 * leaves the button as the only way out.
 */
fun Context.dialogP(title: Int, message: String, positive: Int = R.string.got_it, cancelable: Boolean = true): Observable<Unit> =
    Observable.create { emitter ->
        MaterialDialog(this).show {
            title(title)
            message(text = message)
            positiveButton(positive) {
                emitter.onNext(Unit)
                emitter.onComplete()
            }
            cancelable(cancelable)
            onDismiss { emitter.onComplete() }
        }
    }

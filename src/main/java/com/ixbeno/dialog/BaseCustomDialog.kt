/*
 * Shows a layout, inflated once per instance, as a MaterialDialog custom view with no vertical
 * padding. show2 binds the view, shows the dialog and then sizes its window. Each dismissal clears
 * the shared disposables, so subscriptions made while binding end with that showing.
 */
package com.ixbeno.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import io.reactivex.disposables.CompositeDisposable

abstract class BaseCustomDialog(context: Context, @LayoutRes layoutId: Int) {

    val disposables by lazy {
        CompositeDisposable()
    }
    private val view = LayoutInflater.from(context).inflate(layoutId, null, false)
    val dialog = MaterialDialog(context).apply {
        this.customView(
            view = view,
            noVerticalPadding = true
        )
        this.setOnDismissListener {
            // Clearing keeps the CompositeDisposable usable, so subscriptions bound by a later
            // show2 still run.
            disposables.clear()
        }
    }


    abstract fun View.bindView()
    abstract fun getDialogWidth(): Int

    fun show2() {
        // Binding runs again on every show2 call, against the same inflated view.
        view.bindView()

        dialog.show()
        if (getDialogWidth() > 0) {
            val decorView = dialog.window!!.decorView
            // Decor padding is added on top of the requested width, e.g. 300 with 16 px on each
            // side gives 332.
            val widthWithPadding = getDialogWidth() + decorView.paddingLeft + decorView.paddingRight
            dialog.window?.setLayout(widthWithPadding, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun dismiss() = dialog.dismiss()
}

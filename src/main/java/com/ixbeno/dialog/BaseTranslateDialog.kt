/*
 * Hosts an inflated layout in an AlertDialog. show binds the view, shows the dialog, optionally
 * widens the window and then clears the window background.
 */
package com.ixbeno.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import io.reactivex.disposables.CompositeDisposable

abstract class BaseTranslateDialog(context: Context, @LayoutRes layoutId: Int) {

    val disposables by lazy {
        CompositeDisposable()
    }
    private val view = LayoutInflater.from(context).inflate(layoutId, null, false)
    val dialog = AlertDialog.Builder(context).setView(view).create()


    abstract fun bindView(view: View)
    abstract val dialogWidth: Int

    fun show() {
        bindView(view)

        dialog.show()

        // A dialogWidth of zero or below keeps the default window width; otherwise the width plus
        // the side padding is set and the height wraps the content.
        if (dialogWidth > 0) {
            val decorView = dialog.window!!.decorView
            val widthWithPadding = dialogWidth + decorView.paddingLeft + decorView.paddingRight
            dialog.window?.setLayout(widthWithPadding, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // A transparent background leaves only the layout's own drawing visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}

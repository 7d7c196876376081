/*
 * Context extensions that show either a plain message dialog or an image-and-text dialog that
 * closes only through its OK button.
 */
package com.ixbeno.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.sudy.cougar.R
import com.ixbeno.ViewIds

fun Context.showTipDialog(messageRes: Int) =
    MaterialDialog(this).show { message(messageRes) }

fun Context.showTipWithImageDialog(textRes: Int, imageRes: Int, click: () -> Unit = {}) =
    MaterialDialog(this).show {
        customView(R.layout.dialog_companion_cerify_failed)
        view.findViewById<ImageView>(ViewIds.image).setImageResource(imageRes)
        view.findViewById<TextView>(ViewIds.text).setText(textRes)
        // Calls the caller's callback, which does nothing by default, and then dismisses.
        view.findViewById<TextView>(ViewIds.ok).setOnClickListener {
            click()
            dismiss()
        }
        // Taps outside the dialog and back presses cannot close it.
        cancelOnTouchOutside(false)
        cancelable(false)
    }

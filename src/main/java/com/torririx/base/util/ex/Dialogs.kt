/*
 * Builds a bare dialog whose only content is a spinner, with a transparent window background.
 */
package com.torririx.base.util.ex

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/** A modal spinner shown while a request runs. */
fun createLoadingDialog(context: Context): Dialog = Dialog(context).apply {
    setContentView(ProgressBar(context))
    // Back presses and outside taps cannot close it, so whoever shows it must dismiss it when the
    // work ends.
    setCancelable(false)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
}

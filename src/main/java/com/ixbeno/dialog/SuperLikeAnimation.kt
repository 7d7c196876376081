package com.ixbeno.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import com.sudy.cougar.R
import kotlinx.android.synthetic.main.dialog_super_like_animation.view.*

fun Context.showSuperLikeAnimation(cancel: () -> Unit) {
    // The no-title feature has to be requested before setContentView.
    val dialog = Dialog(this).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    val view = LayoutInflater.from(this).inflate(R.layout.dialog_super_like_animation, null)

    // Closes and calls back once. With no animation file nothing ever loads, so a 1.5 s timeout
    // closes it in that case.
    val close = Runnable {
        if (dialog.isShowing) {
            dialog.dismiss()
            cancel.invoke()
        }
    }
    view.postDelayed(close, 1500)

    // close the dialog once the loaded animation has played through
    view.animationView.addLottieOnCompositionLoadedListener { composition ->
        view.removeCallbacks(close)
        view.postDelayed(close, composition.duration.toLong())
    }

    dialog.setContentView(view)

    // Transparent, so only the animation view is visible.
    dialog.window?.let {
        it.setBackgroundDrawableResource(android.R.color.transparent)
    }
    // Back and outside touches can't close it. It ends through the delayed callback, which also
    // calls cancel.
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)

    dialog.show()
}

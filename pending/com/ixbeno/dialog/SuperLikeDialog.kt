/*
 * Shows a modal dialog telling the viewer that the user in a TapItModel super-liked them, with
 * avatar, quoted message and a gender-dependent like button. The view is inflated and bound before
 * it becomes the dialog's content, and both click handlers capture that same dialog so they can
 * close it.
 */
package com.ixbeno.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import com.torririx.base.util.ex.dp
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.items.tapit.TapItModel
import com.ixbeno.utils.ex.GlideBuilder
import kotlinx.android.synthetic.main.dialog_super_like.view.*

fun Context.showSuperLikeDialog(tapItModel: TapItModel, like: () -> Unit) {

    val dialog = Dialog(this).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    val view = LayoutInflater.from(this).inflate(R.layout.dialog_super_like, null).apply {
        name.text = tapItModel.nickname() + " " + R.string.super_like_you.string
        GlideBuilder(avatar, tapItModel.avatar()).apply {
            corner(8.dp)
            placeholder(R.mipmap.img_default_cougar_small_corner)
            load()
        }
        content.text  = "\"" + tapItModel.message() + "\""
        // A gender of "1" labels the button with like_him; any other value gives like_her.
        this.like.text = (if (tapItModel.gender() == "1") R.string.like_him else R.string.like_her).string
        // The caller's callback runs first, then the dialog closes.
        this.like.setOnClickListener {
            like.invoke()
            dialog.dismiss()
        }
        close.setOnClickListener {
            dialog.dismiss()
        }
    }

    dialog.setContentView(view)
    // Back presses and outside touches are ignored, so only the like or close button can close it.
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)

    dialog.window?.let {
        it.setBackgroundDrawableResource(android.R.color.transparent)
        it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        it.setDimAmount(0.8f)
    }

    dialog.show()
}

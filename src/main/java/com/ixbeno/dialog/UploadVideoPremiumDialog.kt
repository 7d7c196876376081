/*
 * Upload picker on the dl_upload_video layout that keeps the video option visible, gives it its
 * own setter and picks the description by user type. Callers set the option handlers, then call
 * show(); each option closes the dialog before its callback runs.
 */
package com.ixbeno.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.sudy.cougar.R
import com.ixbeno.UserService

class UploadVideoPremiumDialog(context: Context) {

    private val dialog = MaterialDialog(context).apply {
        customView(R.layout.dl_upload_video, horizontalPadding = true)
    }

    private val cameraOption: View
    private val photoOption: View
    private val videoOption: View

    init {
        dialog.view.run {
            cameraOption = findViewById(R.id.dl_upload_video_camera)
            photoOption = findViewById(R.id.dl_upload_video_photo)
            videoOption = findViewById(R.id.dl_upload_video_video)
            findViewById<TextView>(R.id.dl_upload_video_description).apply {
                // Type D users get only_premium_look and all others get
                // only_premium_look_or_50_coins; either one is followed by a blank line and
                // image_not_allow.
                if (UserService.isTypeD()) {
                    text =
                        context.getString(R.string.only_premium_look) + "\n\n" + context.getString(R.string.image_not_allow)
                } else {
                    text =
                        context.getString(R.string.only_premium_look_or_50_coins) + "\n\n" + context.getString(
                            R.string.image_not_allow
                        )
                }
            }
        }
    }

    fun setOnCameraClickListener(listener: () -> Unit) {
        cameraOption.setOnClickListener {
            dialog.dismiss()
            listener.invoke()
        }
    }

    fun setOnPhotoClickListener(listener: () -> Unit) {
        photoOption.setOnClickListener {
            dialog.dismiss()
            listener.invoke()
        }
    }

    /**
     * The video option does nothing until this is called; calling it again replaces the earlier
     * handler.
     */
    fun setOnVideoClickListener(listener: () -> Unit) {
        videoOption.setOnClickListener {
            dialog.dismiss()
            listener.invoke()
        }
    }

    fun show() {
        dialog.show()
    }
}

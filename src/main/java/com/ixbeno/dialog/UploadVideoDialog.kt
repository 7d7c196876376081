/*
 * Lets the user pick camera or photo for an upload from a MaterialDialog, with the video option
 * hidden and the image_not_allow text as the description.
 */
package com.ixbeno.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.sudy.cougar.R

class UploadVideoDialog(context: Context) {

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
            videoOption.visibility = View.GONE
            findViewById<TextView>(R.id.dl_upload_video_description).setText(R.string.image_not_allow)
        }
    }

    /**
     * An option does nothing until its setter is called; the handler closes the dialog before the
     * callback runs, and calling the setter again replaces the earlier handler.
     */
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

    fun show() {
        dialog.show()
    }
}

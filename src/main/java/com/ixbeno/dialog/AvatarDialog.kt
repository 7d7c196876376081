package com.ixbeno.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.sudy.cougar.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The sign-up avatar choice: action() emits 2 for the camera and 1 for the photos. The dialog
 * stays open until the caller dismisses it, once a photo has come back.
 */
class AvatarDialog(context: Context) {

    private val actions = PublishSubject.create<Int>()

    private val dialog = MaterialDialog(context).apply {
        customView(R.layout.dl_upload_video, horizontalPadding = true)
        view.findViewById<TextView>(R.id.dl_upload_video_description).setText(R.string.please_upload_the_picture_of_you)
        view.findViewById<View>(R.id.dl_upload_video_camera).setOnClickListener { actions.onNext(2) }
        view.findViewById<View>(R.id.dl_upload_video_photo).setOnClickListener { actions.onNext(1) }
        view.findViewById<View>(R.id.dl_upload_video_video).visibility = View.GONE
    }

    fun action(): Observable<Int> = actions

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}

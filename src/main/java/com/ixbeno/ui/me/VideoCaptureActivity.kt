package com.ixbeno.ui.me

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.sudy.cougar.R
import com.ixbeno.ui.base.EmptyActivity

/**
 * Stand-in for the video recorder: the device camera cannot be had here (the app runs under
 * Robolectric, which has none), so this plain screen only says so and returns no video
 * (RESULT_CANCELED, and no RecordVideo event for the edit profile screen).
 */
class VideoCaptureActivity : EmptyActivity() {

    override val layoutId = R.layout.activity_video_capture

    override fun initView(savedInstanceState: Bundle?) {
        setResult(Activity.RESULT_CANCELED)
        findViewById<TextView>(R.id.close).setOnClickListener { finish() }
    }
}

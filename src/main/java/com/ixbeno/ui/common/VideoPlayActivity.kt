package com.ixbeno.ui.common

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.ex.GlideBuilder
import com.sudy.cougar.R
import org.jetbrains.anko.startActivity

/** Plays a video from its address; its first frame shows until playback starts. */
class VideoPlayActivity : EmptyActivity() {

    companion object {
        /** isVideo and videoId mark the user's own uploaded video; playing it needs only the address. */
        @Suppress("UNUSED_PARAMETER")
        fun start(context: Context, url: String, frameImage: String, isVideo: Boolean = false, videoId: String = "") {
            context.startActivity<VideoPlayActivity>("data" to url, "data1" to frameImage)
        }
    }

    override val layoutId = R.layout.activity_video_play

    override fun initView(savedInstanceState: Bundle?) {
        val frame = findViewById<ImageView>(R.id.frameImage)
        GlideBuilder(frame, intent.getStringExtra("data1")).load()
        findViewById<VideoView>(R.id.videoView).apply {
            setMediaController(MediaController(this@VideoPlayActivity))
            setOnPreparedListener {
                frame.visibility = View.GONE
                start()
            }
            setVideoURI(Uri.parse(intent.getStringExtra("data").orEmpty()))
        }
    }
}

package com.ixbeno.utils

import android.media.MediaPlayer

/** Plays one voice clip from a URL at a time and reports to [Listener]. */
class BaseVoicePlayer {
    interface Listener {
        fun onCompleted()
        fun onBuffering()
        fun onPaused()
    }

    private var listener: Listener? = null
    private var player: MediaPlayer? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun isPlaying() = player?.isPlaying == true

    /** Stops any clip playing, then buffers [url] and plays it once ready. */
    fun play(url: String) {
        stop()
        listener?.onBuffering()
        player = MediaPlayer().apply {
            setDataSource(url)
            setOnPreparedListener { it.start() }
            setOnCompletionListener { listener?.onCompleted() }
            setOnErrorListener { _, _, _ ->
                listener?.onPaused()
                true
            }
            prepareAsync()
        }
    }

    fun stop() {
        player?.release()
        player = null
    }
}

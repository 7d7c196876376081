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

    /** A clip is buffering or playing: from play() until it ends or is stopped. */
    fun hasClip() = player != null

    /** How far the clip has played, in percent; 0 while it buffers or when none plays. */
    fun progress() = player?.takeIf { it.isPlaying && it.duration > 0 }?.let { it.currentPosition * 100 / it.duration } ?: 0

    /** Stops any clip playing, then buffers [url] and plays it once ready. */
    fun play(url: String) {
        stop()
        listener?.onBuffering()
        player = MediaPlayer().apply {
            setDataSource(url)
            setOnPreparedListener { it.start() }
            // A clip plays once, so it is released when it ends.
            setOnCompletionListener {
                stop()
                listener?.onCompleted()
            }
            setOnErrorListener { _, _, _ ->
                stop()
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

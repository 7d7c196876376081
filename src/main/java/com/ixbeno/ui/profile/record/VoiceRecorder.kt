package com.ixbeno.ui.profile.record

import android.media.MediaRecorder
import java.io.File

/** Records the microphone into [file] (AAC in MPEG-4), for the voice screens. */
class VoiceRecorder(private val file: File) {

    private var recorder: MediaRecorder? = null

    fun start() {
        release()
        MediaRecorder().also { recorder = it }.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.path)
            prepare()
            start()
        }
    }

    /** Ends the recording: the file's path, or null when nothing usable was recorded. */
    fun stop(): String? = try {
        recorder?.stop()
        file.path
    } catch (e: RuntimeException) {
        null
    } finally {
        release()
    }

    fun release() {
        recorder?.release()
        recorder = null
    }
}

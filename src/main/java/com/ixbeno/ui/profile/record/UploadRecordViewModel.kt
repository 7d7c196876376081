/*
 * Drives the voice screen as events turned into mutations. mutate maps touch, click and set events
 * to Observables of Change, and reduce applies each Change to the single binding in place. A press
 * starts recording; the lift ends it through the released subject, or 30 ticks end it first. The
 * holding flag tells the lift handler whether the press started a recording or was a tap on a
 * finished one. Playback and uploads emit Changes too, so the status always follows the recorder,
 * the player and the server replies.
 */
package com.ixbeno.ui.profile.record

import android.view.MotionEvent
import com.adgvcxz.AFViewModel
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.ixbeno.content.request.DeleteVoice
import com.ixbeno.content.request.UploadRecord
import com.ixbeno.content.response.Voice
import com.ixbeno.network.upload
import com.ixbeno.utils.ClickDelete
import com.ixbeno.utils.ClickPlay
import com.ixbeno.utils.SetLength
import com.ixbeno.utils.SetMotionEventContext
import com.ixbeno.utils.SetVoiceId
import com.ixbeno.utils.SetVoicePath
import com.ixbeno.utils.UploadVoice
import com.ixbeno.utils.VoicePlayerManager
import com.ixbeno.utils.ex.loading
import com.torririx.base.BaseApplication
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.TimeUnit

enum class UploadRecordStatus { Init, Recording, RecordCompleted, Playing, UploadCompleted }

/** A voice screen's state: voiceFile is a local recording or an uploaded voice's url; length in seconds. */
data class UploadRecordBinding(
    var status: UploadRecordStatus = UploadRecordStatus.Init,
    var voiceFile: String = "",
    var voiceId: String = "",
    var length: Int = 0,
    var loading: Boolean = false
) : IModel

/**
 * Holding the record button records up to 30 s; a recording under a second is dropped. With
 * [upload] (the profile voice) a tap on the finished recording uploads it and UploadVoice tells the
 * profile; without it (the companion voice) the screen hands the file back itself.
 */
class UploadRecordViewModel(private val upload: Boolean = true) : AFViewModel<UploadRecordBinding>() {

    override val initModel = UploadRecordBinding()

    /**
     * Every recording reuses the same cache file, so a new one writes over the previous local
     * file.
     */
    val recorder = VoiceRecorder(File(BaseApplication.context.cacheDir, "voice.m4a"))

    /**
     * Emits when a held press is lifted; record uses it to cut its second counter short.
     */
    private val released = PublishSubject.create<Unit>()
    /**
     * Set when recording starts, so the next up or cancel ends the recording instead of uploading
     * it.
     */
    private var holding = false

    /** One change of the model, applied in reduce. */
    private class Change(val change: UploadRecordBinding.() -> Unit) : IMutation

    /**
     * Going to Recording or Init also zeroes length; a null file keeps voiceFile, as when play
     * switches to Playing and back.
     */
    private fun status(status: UploadRecordStatus, file: String? = null) = Change {
        this.status = status
        file?.let { voiceFile = it }
        if (status == UploadRecordStatus.Recording || status == UploadRecordStatus.Init) length = 0
    }

    /**
     * Applies a server voice: a voice_length that is not a number gives length 0.
     */
    private fun uploaded(voice: Voice) = Change {
        voiceId = voice.voice_id
        voiceFile = voice.voice_url
        length = voice.voice_length.toIntOrNull() ?: 0
        // An empty url, as after delete, resets the screen to Init; otherwise it shows
        // UploadCompleted.
        status = if (voiceFile.isEmpty()) UploadRecordStatus.Init else UploadRecordStatus.UploadCompleted
    }

    /**
     * A voiceFile starting with http is a server voice, so delete calls the server and sends an
     * empty Voice; a local path is only cleared.
     */
    fun isHttpFile() = currentModel().voiceFile.startsWith("http")

    override fun mutate(event: IEvent): Observable<IMutation> {
        val model = currentModel()
        return when (event) {
            is SetMotionEventContext -> when (event.action) {
                // A press is ignored while playing, and in upload mode while a finished recording
                // waits to be tapped for upload; otherwise it starts a new recording, so without
                // upload a press records over the last one.
                MotionEvent.ACTION_DOWN -> if (model.status == UploadRecordStatus.Playing ||
                    upload && model.status == UploadRecordStatus.RecordCompleted) Observable.empty() else record()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> when {
                    // A lift after a press that started recording only ends it; record's last step
                    // then picks the status.
                    holding -> {
                        holding = false
                        released.onNext(Unit)
                        Observable.empty()
                    }
                    // A tap on a finished recording in upload mode: the down was ignored above, so
                    // holding is false and the up uploads; a cancel does not.
                    upload && model.status == UploadRecordStatus.RecordCompleted && event.action == MotionEvent.ACTION_UP -> uploadVoice(model)
                    else -> Observable.empty()
                }
                else -> Observable.empty()
            }
            is ClickPlay -> play(model)
            is ClickDelete -> if (isHttpFile()) DeleteVoice().request().loading().catchError()
                .map<IMutation> { UploadVoice(Voice()).post(); uploaded(Voice()) } else Observable.just(status(UploadRecordStatus.Init, ""))
            is SetVoiceId -> Observable.just(Change { voiceId = event.id })
            is SetLength -> Observable.just(Change { length = event.length })
            is SetVoicePath -> Observable.just(status(if (upload && event.path.startsWith("http")) UploadRecordStatus.UploadCompleted else UploadRecordStatus.RecordCompleted, event.path))
            else -> Observable.empty()
        }
    }

    /** Records while the button is held (until `released`) or for 30 s, then keeps or drops the file. */
    private fun record(): Observable<IMutation> = try {
        // Stops playback first, so recording and playing never overlap.
        VoicePlayerManager.stop()
        // If starting throws, holding stays false and the catch leaves the state untouched.
        recorder.start()
        holding = true
        // concat runs the parts in order: Recording with an empty file, one length step per
        // second, then the stop step once the counter ends. For example, a press held 2.4 s gives
        // two ticks, length 2 and RecordCompleted; one released at 0.6 s gives length 0 and Init.
        Observable.concat(
            Observable.just<IMutation>(status(UploadRecordStatus.Recording, "")),
            Observable.interval(1, TimeUnit.SECONDS).take(30).map<IMutation> { Change { length++ } }.takeUntil(released),
            Observable.fromCallable<IMutation> {
                val path = recorder.stop()
                // Reads the length counted by the ticks; a failed stop (null path) or under one
                // second drops the recording.
                if (path != null && currentModel().length >= 1) status(UploadRecordStatus.RecordCompleted, path)
                else status(UploadRecordStatus.Init, "")
            })
    } catch (e: Exception) {
        recorder.release()
        Observable.empty()
    }

    /** Plays the voice until it ends or is tapped again, then shows it as before. */
    private fun play(model: UploadRecordBinding): Observable<IMutation> = when {
        // A tap while playing only stops the player; the earlier play call's wait on stateSubject
        // puts back the status.
        model.status == UploadRecordStatus.Playing -> {
            VoicePlayerManager.stop()
            Observable.empty()
        }
        // Nothing to play, or a recording in progress: ignored.
        model.voiceFile.isEmpty() || model.status == UploadRecordStatus.Recording -> Observable.empty()
        else -> {
            VoicePlayerManager.play(model.voiceFile)
            // model holds the state from before playing, so the first stateSubject value other
            // than 1 restores that status, e.g. RecordCompleted or UploadCompleted.
            Observable.concat(Observable.just<IMutation>(status(UploadRecordStatus.Playing)),
                VoicePlayerManager.stateSubject.filter { it != 1 }.take(1).map { status(model.status) })
        }
    }

    /**
     * Sends the counted seconds as text with the file as "voice". Each reply is posted as
     * UploadVoice and applied by uploaded. loading is set before the request, and the Change
     * clearing it follows once the upload stream completes.
     */
    private fun uploadVoice(model: UploadRecordBinding): Observable<IMutation> =
        UploadRecord(model.length.toString()).upload(listOf("voice" to File(model.voiceFile)))
            .doOnNext { UploadVoice(it).post() }
            .map<IMutation> { uploaded(it) }
            .catchError()
            .startWith(Change { loading = true })
            .concatWith(Observable.just(Change { loading = false }))

    /**
     * Changes edit the given model in place and return it; any other mutation leaves it as is.
     */
    override fun reduce(model: UploadRecordBinding, mutation: IMutation): UploadRecordBinding {
        if (mutation is Change) mutation.change(model)
        return model
    }
}

/*
 * Lets the user hold a button to record a short voice clip, play it back and save it. Touches on
 * the record button and taps on the sound view become actions sent to UploadRecordViewModel. The
 * view model's model stream is split into status, length and loading streams, and each stream
 * drives its own widgets. An existing clip's URL and length can arrive as intent extras and are
 * pushed into the view model first. Saving posts a SetVoice event with the current file and
 * length, then closes the screen.
 */
package com.ixbeno.ui.companion.voice

import android.os.Bundle
import android.view.View
import com.adgvcxz.addTo
import com.adgvcxz.bindTo
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.touches
import com.sudy.cougar.R
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.profile.record.UploadRecordBinding
import com.ixbeno.ui.profile.record.UploadRecordStatus
import com.ixbeno.ui.profile.record.UploadRecordViewModel
import com.ixbeno.utils.VoicePlayerManager
import com.ixbeno.utils.ClickPlay
import com.ixbeno.utils.SetLength
import com.ixbeno.utils.SetMotionEventContext
import com.ixbeno.utils.SetVoice
import com.ixbeno.utils.SetVoicePath
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_companion_record_voice.*

class CompanionRecordVoiceActivity : BaseActivity<UploadRecordViewModel, UploadRecordBinding>() {
    override val layoutId = R.layout.activity_companion_record_voice

    override val viewModel = UploadRecordViewModel(upload = false)

    override fun initBinding() {
        // Both extras are nullable. They are used only when both are non-empty, and url is also
        // compared with the current file to decide whether Save is enabled.
        val url = intent.getStringExtra("data1")
        val voiceLength = intent.getStringExtra("data2")

        // distinctUntilChanged forwards only changes of motion action, so a run of ACTION_MOVE
        // events reaches the view model once. The activity goes along with each action as its
        // context.
        recordLayout.touches()
            .map { it.action }
            .distinctUntilChanged()
            .map { SetMotionEventContext(it, this) }
            .bindTo(viewModel.action)
            .addTo(disposables)

        // Every tap on the sound view becomes the ClickPlay action.
        soundView.clicks()
            .map { ClickPlay }
            .bindTo(viewModel.action)
            .addTo(disposables)

        // A remote voice file can only be played back, not re-recorded
        viewModel.model.map { it.status }
            .distinctUntilChanged()
            .filter { viewModel.currentModel().voiceFile.contains("http") }
            .subscribe {
                // The filter reads the current model as each status arrives. Every status seen
                // here first resets the widgets to the finished-clip look, whatever it is.
                voiceText.visibility = View.INVISIBLE
                voiceLayout.visibility = View.VISIBLE
                recordLengthText.visibility = View.VISIBLE
                length.visibility = View.INVISIBLE
                soundView.stop()
                recordLayout.setBackgroundResource(R.mipmap.btn_recording_normal)
                mic.setImageResource(R.mipmap.ic_recording_voice_normal)
                recordLayout.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                soundCircleView.stop()
                recordText.text = R.string.hold_to_record.string
                recordText.setTextColor(R.color.c85.color)

                // soundView was just stopped above, so only Playing restarts its animation.
                when (it) {
                    UploadRecordStatus.Playing -> {
                        soundView.start()
                    }
                    else -> {
                        soundView.stop()
                    }
                }
            }
            .addTo(disposables)

        // The filter tests the opposite condition to the remote branch above, so each status is
        // handled by only one of the two subscribers.
        viewModel.model.map { it.status }
            .distinctUntilChanged()
            .filter { !viewModel.currentModel().voiceFile.contains("http") }
            .subscribe {
                when (it) {
                    UploadRecordStatus.Init -> {
                        voiceText.visibility = View.VISIBLE
                        voiceLayout.visibility = View.INVISIBLE
                        recordLengthText.visibility = View.GONE
                        length.visibility = View.INVISIBLE
                        soundView.stop()
                        recordLayout.setBackgroundResource(R.mipmap.btn_recording_normal)
                        mic.setImageResource(R.mipmap.ic_recording_voice_normal)
                        recordLayout.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                        soundCircleView.stop()
                        recordText.text = R.string.hold_to_record.string
                        recordText.setTextColor(R.color.c85.color)
                        // In the initial state there is nothing to save.
                        save.isEnabled = false
                    }
                    UploadRecordStatus.Recording -> {
                        voiceText.visibility = View.INVISIBLE
                        voiceLayout.visibility = View.VISIBLE
                        recordLengthText.visibility = View.GONE
                        length.visibility = View.VISIBLE
                        soundView.start()
                        recordLayout.setBackgroundResource(R.mipmap.btn_recording_press)
                        recordLayout.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).start()
                        soundCircleView.start()
                        mic.setImageResource(R.mipmap.ic_recording_voice_press)
                        recordText.text = R.string.hold_to_record.string
                        recordText.setTextColor(R.color.c6.color)
                    }
                    UploadRecordStatus.RecordCompleted -> {
                        voiceText.visibility = View.INVISIBLE
                        voiceLayout.visibility = View.VISIBLE
                        recordLengthText.visibility = View.VISIBLE
                        length.visibility = View.INVISIBLE
                        soundView.stop()
                        recordLayout.setBackgroundResource(R.mipmap.btn_recording_press)
                        recordLayout.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                        soundCircleView.stop()
                        mic.setImageResource(R.mipmap.ic_recording_voice_press)
                        recordText.text = R.string.re_record.string
                        recordText.setTextColor(R.color.c6.color)
                        // Save is enabled only when the current file differs from the url passed
                        // in. A screen opened with an existing clip keeps Save off until a new
                        // recording replaces it. With no url extra, any completed recording
                        // enables it.
                        save.isEnabled = url != viewModel.currentModel().voiceFile
                    }
                    UploadRecordStatus.Playing -> {
                        voiceText.visibility = View.INVISIBLE
                        voiceLayout.visibility = View.VISIBLE
                        recordLengthText.visibility = View.VISIBLE
                        length.visibility = View.INVISIBLE
                        soundView.start()
                        recordLayout.setBackgroundResource(R.mipmap.btn_recording_press)
                        mic.setImageResource(R.mipmap.ic_recording_voice_press)
                        recordLayout.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                        soundCircleView.stop()
                        recordText.text = R.string.re_record.string
                        recordText.setTextColor(R.color.c6.color)
                    }

                    else -> {

                    }
                }
            }
            .addTo(disposables)

        viewModel.model.map { it.length }
            .distinctUntilChanged()
            .subscribe {
                // With a length of 12, this shows 12" and the countdown shows 0:18. With 25,
                // DecimalFormat("00") pads 30 - 25 to give 0:05.
                recordLengthText.text = "$it\""
                length.text = "0:${DecimalFormat("00").format(30 - it)}"
            }
            .addTo(disposables)

        // A single dialog follows the loading flag, showing on true and dismissing on false.
        viewModel.model.map { it.loading }
            .distinctUntilChanged()
            .subscribe { if (it) loadingDialog.show() else loadingDialog.dismiss() }
            .addTo(disposables)

        // Length is sent before the path so the model holds the existing clip. A non-numeric
        // length extra makes toInt throw NumberFormatException.
        if (!url.isNullOrEmpty() && !voiceLength.isNullOrEmpty()) {
            viewModel.action.onNext(SetLength(voiceLength.toInt()))
            viewModel.action.onNext(SetVoicePath(url))
        }

        save.setOnClickListener {
            // The current file and length are read at click time and posted as one event.
            SetVoice(viewModel.currentModel().voiceFile, viewModel.currentModel().length).post()
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.title = R.string.record_voice.string
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the recorder held by the view model and stops the shared player, so neither
        // recording nor playback outlives the screen.
        viewModel.recorder.release()
        VoicePlayerManager.stop()
    }
}

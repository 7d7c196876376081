/*
 * Runs a voice-recording screen as a one-way loop. Touches on the record button, delete taps,
 * playback taps and intent extras become actions pushed into the view model's action stream.
 * Slices of the model stream are then mapped back onto views. Status changes are split between two
 * subscriptions by whether the current voice file contains "http": a remote recording always gets
 * a fixed idle look, while a local one moves through record, play and upload states. Every
 * subscription is added to disposables, and the intent extras are pushed last, after all model
 * subscriptions are in place.
 */
package com.ixbeno.ui.profile.record

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.adgvcxz.addTo
import com.adgvcxz.bindTo
import com.torririx.base.dialog.DialogAction
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.string
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.touches
import com.sudy.cougar.R
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.dialog.createChoiceDialog
import com.ixbeno.utils.VoicePlayerManager
import com.ixbeno.utils.ClickDelete
import com.ixbeno.utils.SetLength
import com.ixbeno.utils.SetMotionEventContext
import com.ixbeno.utils.SetVoiceId
import com.ixbeno.utils.SetVoicePath
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_upload_record.*

class UploadRecordActivity : BaseActivity<UploadRecordViewModel, UploadRecordBinding>() {


    @SuppressLint("ClickableViewAccessibility")
    override fun initBinding() {
        // Only changes of MotionEvent action pass, so DOWN, MOVE, MOVE, UP reaches the view model
        // as DOWN, MOVE, UP. The activity travels along as context with each action.
        recordLayout.touches()
            .map { it.action }
            .distinctUntilChanged()
            .map { SetMotionEventContext(it, this@UploadRecordActivity) }
            .bindTo(viewModel.action)
            .addTo(disposables)

        // With no voice file, delete emits ClickDelete at once. With a file, the choice dialog
        // must be confirmed, and any answer other than POSITIVE is filtered out, so nothing
        // reaches the view model.
        delete.clicks()
            .flatMap { _ ->
                if (viewModel.currentModel().voiceFile.isEmpty()) {
                    ClickDelete.just()
                } else {
                    createChoiceDialog(R.string.delete__, R.string.sure_to_discard__this_recording, R.string.delete__)
                        .filter { it == DialogAction.POSITIVE }
                        .map(DialogResultToAction)
                }
            }
            .bindTo(viewModel.action)
            .addTo(disposables)

        soundView.clicks()
            .map(PlayClickMapper)
            .bindTo(viewModel.action)
            .addTo(disposables)

        // The http test reads voiceFile from currentModel at emission time, not from the mapped
        // status. Because of distinctUntilChanged, a change of voiceFile alone with an unchanged
        // status does not rerun this block. This filter and the one below use opposite tests, so
        // exactly one of the two handles each distinct status.
        viewModel.model
            .map { it.status }
            .distinctUntilChanged()
            .filter { viewModel.currentModel().voiceFile.contains("http") }
            .subscribe {
                // Whatever the status, a remote recording gets the same idle look with delete and
                // the recorded length shown. Only the sound animation depends on status: it is
                // restarted for Playing after the reset above stops it.
                run {
                    voiceText.visibility = View.INVISIBLE
                    voiceLayout.visibility = View.VISIBLE
                    recordLengthText.visibility = View.VISIBLE
                    delete.visibility = View.VISIBLE
                    length.visibility = View.INVISIBLE
                    soundView.stop()
                    recordLayout.setBackgroundResource(R.mipmap.btn_recording_normal)
                    mic.setImageResource(R.mipmap.ic_recording_voice_normal)
                    recordLayout.animate().scaleX(1F).scaleY(1F).setDuration(100).start()
                    soundCircleView.stop()
                    recordText.text = R.string.hold_to_record.string
                    recordText.setTextColor(R.color.c85.color)

                    if (it === UploadRecordStatus.Playing) {
                        soundView.start()
                    } else {
                        soundView.stop()
                    }
                }
            }
            .addTo(disposables)

        // For local files each status sets every visibility itself, so the layout does not depend
        // on the previous status. The exception is the parts that Playing leaves alone.
        viewModel.model
            .map { it.status }
            .distinctUntilChanged()
            .filter { !viewModel.currentModel().voiceFile.contains("http") }
            .subscribe {
                when (it) {
                    // Nothing is recorded yet, so the hint text shows and delete is hidden.
                    UploadRecordStatus.Init -> {
                        voiceText.visibility = View.VISIBLE
                        voiceLayout.visibility = View.INVISIBLE
                        recordLengthText.visibility = View.GONE
                        delete.visibility = View.INVISIBLE
                        length.visibility = View.INVISIBLE
                        soundView.stop()
                        recordLayout.setBackgroundResource(R.mipmap.btn_recording_normal)
                        mic.setImageResource(R.mipmap.ic_recording_voice_normal)
                        recordLayout.animate().scaleX(1F).scaleY(1F).setDuration(100).start()
                        soundCircleView.stop()
                        recordText.text = R.string.hold_to_record.string
                        recordText.setTextColor(R.color.c85.color)
                    }

                    // While recording, the button grows to 1.1 scale and the countdown label
                    // replaces the recorded-length label.
                    UploadRecordStatus.Recording -> {
                        voiceText.visibility = View.INVISIBLE
                        voiceLayout.visibility = View.VISIBLE
                        recordLengthText.visibility = View.GONE
                        delete.visibility = View.INVISIBLE
                        length.visibility = View.VISIBLE
                        soundView.start()
                        recordLayout.setBackgroundResource(R.mipmap.btn_recording_press)
                        recordLayout.animate().scaleX(1.1F).scaleY(1.1F).setDuration(100).start()
                        soundCircleView.start()
                        mic.setImageResource(R.mipmap.ic_recording_voice_press)
                        recordText.text = R.string.hold_to_record.string
                        recordText.setTextColor(R.color.c4.color)
                    }

                    // After recording, the mic becomes an upload icon and the label reads upload,
                    // while the button keeps its pressed background.
                    UploadRecordStatus.RecordCompleted -> {
                        voiceText.visibility = View.INVISIBLE
                        voiceLayout.visibility = View.VISIBLE
                        recordLengthText.visibility = View.VISIBLE
                        delete.visibility = View.VISIBLE
                        length.visibility = View.INVISIBLE
                        soundView.stop()
                        recordLayout.setBackgroundResource(R.mipmap.btn_recording_press)
                        recordLayout.animate().scaleX(1F).scaleY(1F).setDuration(100).start()
                        soundCircleView.stop()
                        mic.setImageResource(R.mipmap.ic_recording_upload)
                        recordText.text = R.string.upload.string
                        recordText.setTextColor(R.color.c4.color)
                    }

                    // Playing leaves the background, mic icon and label as the previous status set
                    // them. Coming from RecordCompleted, the upload look therefore stays while
                    // playing.
                    UploadRecordStatus.Playing -> {
                        voiceText.visibility = View.INVISIBLE
                        voiceLayout.visibility = View.VISIBLE
                        recordLengthText.visibility = View.VISIBLE
                        delete.visibility = View.VISIBLE
                        length.visibility = View.INVISIBLE
                        soundView.start()
                        recordLayout.animate().scaleX(1F).scaleY(1F).setDuration(100).start()
                        soundCircleView.stop()
                    }

                    // Once uploaded, the screen returns to the same idle look used for remote
                    // files.
                    UploadRecordStatus.UploadCompleted -> {
                        voiceText.visibility = View.INVISIBLE
                        voiceLayout.visibility = View.VISIBLE
                        recordLengthText.visibility = View.VISIBLE
                        delete.visibility = View.VISIBLE
                        length.visibility = View.INVISIBLE
                        soundView.stop()
                        recordLayout.setBackgroundResource(R.mipmap.btn_recording_normal)
                        mic.setImageResource(R.mipmap.ic_recording_voice_normal)
                        recordLayout.animate().scaleX(1F).scaleY(1F).setDuration(100).start()
                        soundCircleView.stop()
                        recordText.text = R.string.hold_to_record.string
                        recordText.setTextColor(R.color.c85.color)
                    }
                }
            }
            .addTo(disposables)

        // Length feeds both labels. With length 12 the recorded label reads 12" and the countdown
        // reads 0:18, which is 30 minus the length, padded to two digits.
        viewModel.model
            .map { it.length }
            .distinctUntilChanged()
            .subscribe {
                run {
                    recordLengthText.text = "${it}\""
                    length.text = "0:${DecimalFormat("00").format(30 - it)}"
                }
            }
            .addTo(disposables)

        // distinctUntilChanged limits show and dismiss to one call per change of the loading flag.
        viewModel.model
            .map { it.loading }
            .distinctUntilChanged()
            .subscribe {
                if (it) {
                    loadingDialog.show()
                } else {
                    loadingDialog.dismiss()
                }
            }
            .addTo(disposables)

        // Prefill the voice id, length and path from the intent extras
        val id = intent.getStringExtra("data")
        // data is the voice id, data2 the length and data1 the path. data2 goes through toInt,
        // which throws if it is not a whole number.
        val file = intent.getStringExtra("data2")

        // The prefill runs only when both id and length are present. The path may be missing and
        // then falls back to an empty string. The three actions are sent in this order.
        if (!id.isNullOrEmpty() && !file.isNullOrEmpty()) {
            viewModel.action.onNext(SetVoiceId(id))
            viewModel.action.onNext(SetLength(file.toInt()))
            viewModel.action.onNext(SetVoicePath(intent.getStringExtra("data1") ?: ""))
        }
    }

    // Sets the title only when an action bar exists.
    override fun initView(savedInstanceState: Bundle?) {
        supportActionBar?.run {
            title = R.string.recording.string
        }
    }

    override val layoutId: Int = R.layout.activity_upload_record

    // A new view model is built with each activity instance and holds the recorder released in
    // onDestroy.
    override val viewModel: UploadRecordViewModel = UploadRecordViewModel()

    // A remote file leaves at once. A local recording that is Playing or RecordCompleted needs a
    // confirmed dialog before leaving, and any other status leaves directly.
    override fun onBackPressed() {
        if (viewModel.isHttpFile()) {
            super.onBackPressed()
        } else {
            if (viewModel.currentModel().status == UploadRecordStatus.Playing || viewModel.currentModel().status == UploadRecordStatus.RecordCompleted) {
                // The dialog subscription is kept in disposables, and any answer but POSITIVE
                // keeps the user on the screen.
                createChoiceDialog(R.string.discard, R.string.sure_to_discard_this_recording, R.string.discard)
                    .subscribe {
                        if (it == DialogAction.POSITIVE) {
                            super.onBackPressed()
                        }
                    }
                    .addTo(disposables)
            } else {
                super.onBackPressed()
            }
        }
    }

    // Releases the recorder and stops the shared player, so playback does not continue after the
    // screen is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        viewModel.recorder.release()
        VoicePlayerManager.stop()
    }
}

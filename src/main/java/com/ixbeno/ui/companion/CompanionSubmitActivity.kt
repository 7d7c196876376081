/*
 * This screen collects a companion profile in five sections and submits it. A view model holds the
 * form state, and each section's completeness is bound to that section's checked flag and tick
 * icon. Tapping a section opens a sub-screen seeded with the current values. Submit is enabled
 * only when every section is filled and the form differs from the cached copy. It then sends a
 * save action, and the showDialog or finish flags coming back from the state close the screen.
 */
package com.ixbeno.ui.companion

import android.os.Bundle
import androidx.core.view.isVisible
import com.adgvcxz.addTo
import com.adgvcxz.toBuilder
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.recordPermission
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.dialog.showTipWithImageDialog
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.companion.voice.CompanionRecordVoiceActivity
import com.ixbeno.utils.Init
import com.ixbeno.utils.SaveInfoAction
import kotlinx.android.synthetic.main.activity_submit_companion.*
import org.jetbrains.anko.startActivity

class CompanionSubmitActivity :
    BaseActivity<CompanionSubmitViewModel, CompanionSubmitModel>() {

    override val layoutId: Int = R.layout.activity_submit_companion
    override val viewModel = CompanionSubmitViewModel()

    override fun initBinding() {
        // Each add pairs a condition read from the model with a block whose receiver is that
        // condition's Boolean result, so `this` inside the second lambda is true or false.
        viewModel.toBuilder {

            add({ voicePath.isNotEmpty() && voiceLength != 0 }, {
                voice.isChecked = this
                voiceCheck.isVisible = this
            })

            add({ contactType.isNotEmpty() && contactContent.isNotEmpty() }, {
                contact.isChecked = this
                contactCheck.isVisible = this
            })

            add({ services.isNotEmpty() }, {
                service.isChecked = this
                serviceCheck.isVisible = this
            })

            // -1 marks an unset time, so startTime 0 and endTime 0 still count as set; -1 in
            // either one clears the tick.
            add({ startTime != -1 && endTime != -1 }, {
                time.isChecked = this
                timeCheck.isVisible = this
            })

            add({ languages.isNotEmpty() && occupation.isNotEmpty() }, {
                language.isChecked = this
                languageCheck.isVisible = this
            })

            add({ showDialog }, {
                // The button is disabled on every emission of this binding, even a false one.
                submit.isEnabled = false
                if (this) showTipWithImageDialog(
                    R.string.submit_companion_success,
                    R.mipmap.pic_popup_successful
                ) { finish() }
            })

            // The finish flag closes the screen directly, without the success dialog.
            add({ finish }, { if (this) finish() })

            // Enabled when the form differs from the cached one (or holds a new local recording) and every section is filled
            add({
                // A null cacheModel keeps the button disabled. The comparison is against
                // viewModel.cacheModel, not a value from the selector, and changePauseService
                // alone can count as a change even when the model equals the cache.
                viewModel.cacheModel != null &&
                    (this != viewModel.cacheModel || changePauseService || !voicePath.startsWith("http")) &&
                    voicePath.isNotEmpty() && voiceLength != 0 &&
                    contactType.isNotEmpty() && contactContent.isNotEmpty() &&
                    services.isNotEmpty() &&
                    startTime != -1 && endTime != -1 &&
                    languages.isNotEmpty() && occupation.isNotEmpty()
            }, {
                submit.isEnabled = this
            })

        }.addTo(disposables)

        // Init is sent only after the bindings above are registered, so the first loaded state
        // reaches the views.
        viewModel.action.onNext(Init)

        // Voice clicks pass through recordPermission before the recorder opens, and the length is
        // passed as a String.
        voice.clicks().recordPermission(this)
            .subscribe {
                startActivity<CompanionRecordVoiceActivity>(
                    "data1" to viewModel.currentModel().voicePath,
                    "data2" to viewModel.currentModel().voiceLength.toString()
                )
            }.addTo(disposables)

        contact.setOnClickListener {
            CompanionContactActivity.start(
                this,
                viewModel.currentModel().contactType,
                viewModel.currentModel().contactContent
            )
        }

        service.setOnClickListener {
            CompanionSelectServiceActivity.start(
                this,
                viewModel.currentModel().services
            )
        }

        // The timezone and pause flag go with the time range, so the time screen can show both.
        time.setOnClickListener {
            SetAvailableTimeActivity.start(
                this,
                viewModel.currentModel().startTime,
                viewModel.currentModel().endTime,
                viewModel.currentModel().timezone,
                viewModel.currentModel().pauseService
            )
        }

        language.setOnClickListener {
            CompanionSkillActivity.start(
                this,
                viewModel.currentModel().languages,
                viewModel.currentModel().occupation
            )
        }

        submit.setOnClickListener {
            // The checked flags mirror the section bindings above, so a click only sends SaveInfoAction
            // when every section is complete.
            if (voice.isChecked &&
                contact.isChecked &&
                service.isChecked &&
                time.isChecked &&
                language.isChecked
            ) {
                viewModel.action.onNext(SaveInfoAction)
            }
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Statuses "3" and "5" get the failed-certification tip
        if (UserService.getUser()?.companion_status == "3"
            || UserService.getUser()?.companion_status == "5"
        ) {
            // This dialog has no close callback, so the screen stays open for editing after it.
            showTipWithImageDialog(
                R.string.companion_cerify_failed,
                R.mipmap.pic_popup_notapproved
            )
        }
    }

}

/*
 * Holds the companion application form and submits it. Init loads the form from a per-user cache
 * or from the profile, keeping a copy in cacheModel. The other screens' bus events (voice,
 * contact, prices, hours, pause, skills) are merged in transformMutation as Change mutations,
 * which reduce applies to the model in place. SaveInfoAction sends a copy of the form, uploading
 * the voice file unless the path is already an http url. After a value comes back, it caches that
 * copy as the new cacheModel and sets the user's companion_status to "1".
 */
package com.ixbeno.ui.companion

import com.adgvcxz.AFViewModel
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.ixbeno.UserService
import com.ixbeno.content.request.SubmitCompanion
import com.ixbeno.network.upload
import com.ixbeno.parameters
import com.ixbeno.utils.AddContactInfoEvent
import com.ixbeno.utils.CacheKey
import com.ixbeno.utils.Init
import com.ixbeno.utils.SaveInfoAction
import com.ixbeno.utils.SetService
import com.ixbeno.utils.SetSkills
import com.ixbeno.utils.SetVoice
import com.ixbeno.utils.TimeSlotEvent
import com.ixbeno.utils.ex.loading
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.toObservable
import io.reactivex.Observable
import java.io.File
import java.util.TimeZone

/**
 * The companion application: the voice (a local recording or its url), one contact, the chosen
 * price ids, the hours offered (-1 unset; the end may pass 24 for the next day) in [timezone], the
 * languages and occupation.
 */
data class CompanionSubmitModel(
    var voicePath: String = "",
    var voiceLength: Int = 0,
    var contactType: String = "",
    var contactContent: String = "",
    var services: List<String> = emptyList(),
    var startTime: Int = -1,
    var endTime: Int = -1,
    var timezone: String = TimeZone.getDefault().id,
    var pauseService: Boolean = false,
    var changePauseService: Boolean = false,
    var languages: String = "",
    var occupation: String = "",
    var showDialog: Boolean = false,
    var finish: Boolean = false
) : IModel

/**
 * Init loads the form last sent (kept on the device) or what the profile shows; the other screens
 * fill its sections over the bus; SaveInfoAction sends it for review.
 */
class CompanionSubmitViewModel : AFViewModel<CompanionSubmitModel>() {

    override val initModel = CompanionSubmitModel()

    /** The form as last loaded or sent: submitting is offered only for a changed form. */
    var cacheModel: CompanionSubmitModel? = null
        /**
         * Written only by Init and after a submit that emits a value.
         */
        private set

    /**
     * The key is rebuilt on each access from the current user id; with no user, the id part is
     * empty.
     */
    private val cache get() = CacheKey("Companion${UserService.getUser()?.user_id ?: ""}", "companion_form")

    /** One change of the model, applied in reduce. */
    private class Change(val change: CompanionSubmitModel.() -> Unit) : IMutation

    private class Loaded(val form: CompanionSubmitModel) : IMutation

    override fun mutate(event: IEvent): Observable<IMutation> = when (event) {
        is Init -> Observable.fromCallable<IMutation> {
            // fromCallable defers this work until subscription, so the profile and cache are read
            // then, not when mutate is called.
            val detail = UserService.getProfile()?.second
            // Without a cached form, only the voice, its length and the languages come from the
            // profile; a length that is not a number becomes 0.
            val form = cache.read<CompanionSubmitModel>() ?: CompanionSubmitModel(
                voicePath = detail?.companion_voice ?: "",
                voiceLength = detail?.companion_voice_length?.toIntOrNull() ?: 0,
                languages = detail?.companion_language ?: "")
            // cacheModel keeps its own copy, so later in-place Changes to the model do not touch
            // it.
            cacheModel = form.copy()
            // finish comes from the companion_is_close parameter ("1" sets it), not from the
            // cache.
            Loaded(form.copy(finish = parameters.companion_is_close == "1"))
        }
        is SaveInfoAction -> currentModel().copy().let { form ->
            val request = SubmitCompanion(form.voiceLength.toString(), form.contactType, form.contactContent,
                form.services.joinToString(","), form.startTime.toString(), form.endTime.toString(), form.timezone,
                if (form.pauseService) "1" else "0", form.languages, form.occupation)
            (if (form.voicePath.startsWith("http")) request.request() else request.upload(listOf("voice" to File(form.voicePath))))
                .loading()
                .catchError()
                .map<IMutation> {
                    // Clearing the flag on the copy being cached means the saved form records no
                    // pending pause change.
                    form.changePauseService = false
                    cache.save(form)
                    // The sent copy becomes the baseline that the pause check in transformMutation
                    // compares against.
                    cacheModel = form
                    UserService.changeUserWith { it.companion_status = "1" }
                    // The live model gets the same cleared flag, plus showDialog.
                    Change { changePauseService = false; showDialog = true }
                }
        }
        else -> Observable.empty()
    }

    /**
     * Only the first contact entry is used, and an empty list leaves the contact unchanged.
     * changePauseService is true only when the new stop value differs from the cached one. For
     * example, cached pauseService false and stop true gives true. With no cacheModel, the
     * comparison with null is always true.
     */
    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> = Observable.mergeArray(
        mutation,
        SetVoice::class.java.toObservable().map { Change { voicePath = it.voiceFile; voiceLength = it.length } },
        AddContactInfoEvent::class.java.toObservable().map { event ->
            Change { event.infos.firstOrNull()?.let { contactType = it.contact_info_type; contactContent = it.value } }
        },
        SetService::class.java.toObservable().map { Change { services = it.priceIds } },
        TimeSlotEvent::class.java.toObservable().map { Change { startTime = it.start; endTime = it.end } },
        StopServiceEvent::class.java.toObservable().map { Change { changePauseService = it.stop != cacheModel?.pauseService; pauseService = it.stop } },
        SetSkills::class.java.toObservable().map { Change { languages = it.languages; occupation = it.occupation } }
    )

    /**
     * Loaded replaces the whole model; Change runs its lambda on the current model and returns
     * that same instance.
     */
    override fun reduce(model: CompanionSubmitModel, mutation: IMutation): CompanionSubmitModel = when (mutation) {
        is Loaded -> mutation.form
        is Change -> model.apply(mutation.change)
        else -> model
    }
}

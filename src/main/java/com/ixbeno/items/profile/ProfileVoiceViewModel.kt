/*
 * Voice row view model that picks the companion voice or the regular profile voice, then tracks
 * playback. Its mutation stream merges player progress, sticky CachedRequestFinish and
 * CloseCompanion events, and CompanionCloseEvent. Progress clears loading, the two companion
 * events set loading while companion mode is open and a companion voice exists, and CloseCompanion
 * stops the player and switches back to the regular voice. reduce mutates the one voiceModel
 * instance and always returns it.
 */
package com.ixbeno.items.profile

import com.adgvcxz.IMutation
import com.torririx.base.util.ex.EventBus
import com.ixbeno.content.response.UserDetail
import com.ixbeno.parameters
import com.ixbeno.ui.companion.CompanionCloseEvent
import com.ixbeno.ui.companion.CompanionVoiceEvent
import com.ixbeno.utils.CachedRequestFinish
import com.ixbeno.utils.CloseCompanion
import com.ixbeno.utils.PlayProgressMutation
import com.ixbeno.utils.VoicePlayerManager
import io.reactivex.Observable

class ProfileVoiceViewModel(private val detail: UserDetail) : com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel<ProfileVoiceModel>() {

    // The companion voice is used while companion mode is open and a companion voice is set
    private val voiceModel = if (parameters.companion_is_close == "0" && !detail.companion_voice.isNullOrEmpty() && !detail.companion_voice_length.isNullOrEmpty()) {
        // Only the companion choice starts with playing set to true. The ?: fallbacks just satisfy
        // the nullable types, because the checks above have already excluded null.
        ProfileVoiceModel(detail.companion_voice ?: "", detail.companion_voice_length ?: "0", playing = true)
    } else {
        ProfileVoiceModel(detail.voice_url, detail.voice_length)
    }

    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> {
        // PlayMapper wraps each progress Int from the player as a PlayProgressMutation.
        return Observable.mergeArray(mutation, VoicePlayerManager.playProgress().map(PlayMapper),
            EventBus.toStickObservable(CachedRequestFinish::class.java),
            EventBus.toObservable(CompanionCloseEvent::class.java), EventBus.toStickObservable(CloseCompanion::class.java))
    }

    override val initModel: ProfileVoiceModel get() {
        return voiceModel
    }

    override fun reduce(model: ProfileVoiceModel, mutation: IMutation): ProfileVoiceModel {
        when (mutation) {
            is PlayProgressMutation -> {
                model.progress = mutation.progress
                // A progress of 0 leaves loading as it is; any other value, such as 37, ends
                // loading.
                if (mutation.progress != 0) {
                    model.loading = false
                }
            }
            is CachedRequestFinish -> {
                // Only a finished CompanionVoiceEvent request counts; other cached requests leave
                // the model unchanged.
                if (parameters.companion_is_close == "0" && mutation.event is CompanionVoiceEvent &&
                    !detail.companion_voice.isNullOrEmpty() && !detail.companion_voice_length.isNullOrEmpty()) {
                    model.loading = true
                }
            }
            is CompanionCloseEvent -> {
                if (parameters.companion_is_close == "0" && !detail.companion_voice.isNullOrEmpty() && !detail.companion_voice_length.isNullOrEmpty()) {
                    model.loading = true
                }
            }
            // CloseCompanion is matched by equality. It acts only while playing is true, and
            // playing is cleared below, so later closes do nothing.
            CloseCompanion -> {
                if (currentModel().playing) {
                    VoicePlayerManager.stop()
                    model.loading = false
                    // Restoring the regular URL and length makes the row play the profile voice
                    // from then on.
                    model.length = detail.voice_length
                    model.url = detail.voice_url
                    model.playing = false
                }
            }
        }
        super.reduce(model, mutation)
        // voiceModel is returned whatever model was passed in.
        return voiceModel
    }
}

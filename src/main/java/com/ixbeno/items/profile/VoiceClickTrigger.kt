/*
 * When the flag is true, simulates a tap on the voice layout, which runs its click handler; false
 * does nothing.
 */
package com.ixbeno.items.profile

import android.view.View
import kotlinx.android.synthetic.main.item_profile_voice.view.*

internal class VoiceClickTrigger(private val view: View) : (Boolean) -> Unit {
    override fun invoke(playWhenReady: Boolean) {
        if (playWhenReady) {
            view.voiceLayout.performClick()
        }
    }
}

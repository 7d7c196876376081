/*
 * Writes the duration string into the voice item's label with a trailing double-quote mark.
 */
package com.ixbeno.items.profile

import android.view.View
import kotlinx.android.synthetic.main.item_profile_voice.view.*

internal class DurationUpdater(private val view: View) : (String) -> Unit {
    override fun invoke(duration: String) {
        view.duration.text = duration + "\""
    }
}

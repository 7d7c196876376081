/*
 * Maps an integer play state to the voice widgets: 0, 3 and 4 stop the animation and hide the
 * spinner, 1 stops the animation and shows the spinner, and any other value animates with no
 * spinner.
 */
package com.ixbeno.items.profile

import android.view.View
import androidx.core.view.isVisible
import kotlinx.android.synthetic.main.item_profile_voice.view.*

internal class ProgressUpdater(private val view: View) : (Int) -> Unit {
    override fun invoke(state: Int) {
        when (state) {
            0, 3, 4 -> {
                view.soundView.stop()
                view.progress.isVisible = false
            }
            1 -> {
                view.soundView.stop()
                view.progress.isVisible = true
            }
            else -> {
                view.soundView.start()
                view.progress.isVisible = false
            }
        }
    }
}

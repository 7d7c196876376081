/*
 * Shows or hides the first user's verify1 image from a flag, and sets its icon on every call.
 */
package com.ixbeno.items.find.push

import android.view.View
import android.widget.ImageView
import com.sudy.cougar.R
import com.ixbeno.ViewIds

internal class Verify1Setter(private val withView: View) : (Boolean) -> Unit {

    override fun invoke(visible: Boolean) {
        withView.findViewById<ImageView>(ViewIds.verify1).visibility =
            when (visible) {
                true -> View.VISIBLE
                false -> View.GONE
            }

        // The icon is set even when the image is hidden, so it is already in place if the flag
        // later turns true.
        withView.findViewById<ImageView>(ViewIds.verify1).setImageResource(R.mipmap.ic_beauty_list)
    }
}

/*
 * Toggles the first user's vip1 image from a flag. It uses GONE rather than INVISIBLE, so a hidden
 * icon takes no layout space.
 */
package com.ixbeno.items.find.push

import android.view.View
import android.widget.ImageView
import com.ixbeno.ViewIds

internal class Vip1Setter(private val withView: View) : (Boolean) -> Unit {

    override fun invoke(visible: Boolean) {
        withView.findViewById<ImageView>(ViewIds.vip1).visibility =
            when (visible) {
                true -> View.VISIBLE
                false -> View.GONE
            }
    }
}

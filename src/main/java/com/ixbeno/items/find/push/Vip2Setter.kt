/*
 * Toggles the second user's vip2 image from a flag. It uses GONE rather than INVISIBLE, so a
 * hidden icon takes no layout space.
 */
package com.ixbeno.items.find.push

import android.view.View
import android.widget.ImageView
import com.ixbeno.ViewIds

internal class Vip2Setter(private val withView: View) : (Boolean) -> Unit {

    override fun invoke(visible: Boolean) {
        withView.findViewById<ImageView>(ViewIds.vip2).visibility =
            when (visible) {
                true -> View.VISIBLE
                false -> View.GONE
            }
    }
}

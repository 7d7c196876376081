/*
 * Loads an image URL into the card's avatar through GlideBuilder, with a placeholder, rounded
 * corners and fill scaling.
 */
package com.ixbeno.items.tapit

import android.view.View
import android.widget.ImageView
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.Scale

internal class AvatarBinder(private val itemView: View): (String) -> Unit {
    override fun invoke(it: String) {
        GlideBuilder(itemView.findViewById<ImageView>(ViewIds.avatar), it).apply {
            placeholder(R.mipmap.imgdefault_tapit)
            // Converts 8 dp to pixels and truncates to whole pixels with toInt before passing it
            // as the float corner radius.
            corner(ResourceUtils.dpToPx(8).toInt().toFloat())
            scale(Scale.FILL)
        }.load()
    }
}

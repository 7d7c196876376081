/*
 * Loads the image at the given address into the first user's avatar view through GlideBuilder, and
 * shows a placeholder until the image arrives.
 */
package com.ixbeno.items.find.push

import android.view.View
import android.widget.ImageView
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.ex.GlideBuilder

internal class Avatar1Setter(private val withView: View) : (String) -> Unit {

    override fun invoke(add: String) {
        val builder = GlideBuilder(withView.findViewById<ImageView>(ViewIds.avatar1), add)
        builder.placeholder(R.mipmap.img_default_cougar_small_corner)
        // Size and corner radius are given in dp and converted to pixels, and only the size is cut
        // to an Int.
        builder.size(ResourceUtils.dpToPx(56).toInt())
        builder.corner(ResourceUtils.dpToPx(2))
        builder.load()
    }
}

/*
 * Loads an image into the row's avatar view from the bound value.
 */
package com.ixbeno.items.order

import android.view.View
import android.widget.ImageView
import com.sudy.cougar.R
import com.ixbeno.utils.ex.GlideBuilder

class AvatarImage(private val itemView: View) : (String) -> Unit {
    override fun invoke(value: String) {
        // The same mipmap is used as both placeholder and error image, and load() starts the
        // request once both are set.
        GlideBuilder(itemView.findViewById<ImageView>(R.id.avatar), value).apply {
            placeholder(R.mipmap.imgdefault_sudy_hot)
            error(R.mipmap.imgdefault_sudy_hot)
            load()
        }
    }

}

/*
 * Loads an avatar URL into the ranking row's avatar image through GlideBuilder, cropped to a
 * circle at size 108, with a circular default photo as placeholder.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.ImageView
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.ex.GlideBuilder

internal class RankingAvatarBinder(private val view: View) : Function1<String, Unit> {
    override fun invoke(avatarUrl: String) {
        GlideBuilder(view.findViewById<ImageView>(ViewIds.item_fm_hotter_avatar), avatarUrl).apply {
            circleCrop()
            placeholder(R.mipmap.ic_default_photo_circle)
            size(108)
            load()
        }
    }
}

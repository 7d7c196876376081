package com.ixbeno.items.find

import android.view.View
import com.torririx.base.util.ex.dp
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.widgets.SquareImageView

class AvatarBinder(private val view: View): (String) -> Unit {
    override fun invoke(it: String) {
        // The placeholder shows until the image loads; corner and size are passed through dp.
        GlideBuilder(view.findViewById<SquareImageView>(ViewIds.avatar), it).run {
            placeholder(R.mipmap.img_default_hot)
            corner(2.dp)
            size(120.dp.toInt())
            load()
        }
    }
}

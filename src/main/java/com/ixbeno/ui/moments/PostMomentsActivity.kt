package com.ixbeno.ui.moments

import android.content.Context
import com.sudy.cougar.R
import com.ixbeno.ui.base.EmptyActivity
import org.jetbrains.anko.startActivity

/** Writes a moment: a text and the photos picked before this screen opened ("data"). */
class PostMomentsActivity : EmptyActivity() {

    companion object {
        fun start(context: Context, photos: List<String>) =
            context.startActivity<PostMomentsActivity>("data" to ArrayList(photos))
    }

    override val layoutId = R.layout.activity_post_moments
}

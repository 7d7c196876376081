/*
 * Receives an image URL and loads it into the row's image view through GlideBuilder, with the load
 * deferred by View.post.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.ImageView
import com.ixbeno.ViewIds
import com.ixbeno.utils.ex.GlideBuilder

internal class AdImageBinderCallback(private val view: View) : Function1<String, Unit> {
    override fun invoke(imgUrl: String) {
        // post queues the load on the view's message queue, so it runs after the current bind pass
        // rather than inside it.
        view.findViewById<ImageView>(ViewIds.image).post(AdImageLoader(view, imgUrl))
    }

    private class AdImageLoader(private val view: View, private val imgUrl: String) : Runnable {
        override fun run() {
            GlideBuilder(view.findViewById<ImageView>(ViewIds.image), imgUrl).load()
        }

    }
}

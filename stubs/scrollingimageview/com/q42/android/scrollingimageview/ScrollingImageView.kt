// Stand-in for ScrollingImageView (com.q42.android.scrollingimageview, not served by any registry
// here): a view that scrolls its drawable (android:src) sideways, endlessly, while started.
package com.q42.android.scrollingimageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

class ScrollingImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val image: Drawable? =
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src)).run {
            try { getDrawable(0) } finally { recycle() }
        }
    private var speed = 1f
    private var offset = 0f
    private var running = true

    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    fun start() {
        if (!running) {
            running = true
            postInvalidateOnAnimation()
        }
    }

    fun stop() {
        running = false
    }

    override fun onDraw(canvas: Canvas) {
        val drawable = image ?: return
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: width
        if (width <= 0) return
        // Tiles the drawable across the view, shifted by the offset.
        var x = -(offset % width)
        while (x < this.width) {
            drawable.setBounds(x.toInt(), 0, x.toInt() + width, height)
            drawable.draw(canvas)
            x += width
        }
        if (running) {
            offset += speed
            postInvalidateOnAnimation()
        }
    }
}

package com.ixbeno.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Page dots for a ViewPager, drawn over photos: faint dots for the pages and a white one that
 * slides with the drag to the current page. One page or none shows no dots.
 */
class InkPageIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs), ViewPager.OnPageChangeListener {

    private var viewPager: ViewPager? = null
    private var position = 0f
    private val radius = 3 * resources.displayMetrics.density
    private val step = 4 * radius
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setViewPager(viewPager: ViewPager) {
        // Called again on each new adapter, so the old pager stops reporting here first.
        this.viewPager?.removeOnPageChangeListener(this)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(this)
        position = viewPager.currentItem.toFloat()
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        this.position = position + positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onDraw(canvas: Canvas) {
        val count = viewPager?.adapter?.count ?: 0
        if (count < 2) return
        val start = (width - (count - 1) * step) / 2f
        val y = height / 2f
        paint.color = 0x80FFFFFF.toInt()
        for (i in 0 until count) canvas.drawCircle(start + i * step, y, radius, paint)
        paint.color = Color.WHITE
        canvas.drawCircle(start + position.coerceIn(0f, count - 1f) * step, y, radius, paint)
    }
}

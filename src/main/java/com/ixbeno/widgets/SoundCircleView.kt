/*
 * Draws concentric stroked rings around the view's center that keep expanding outward and fade
 * toward the edge while started. A repeating 0 to 100 animator only triggers redraws; onDraw reads
 * its value to push every ring outward by up to one ring spacing, so each loop carries each ring
 * into the next ring's place. onSizeChanged sets how many rings fit.
 */
package com.ixbeno.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R

class SoundCircleView(context: Context, attributes: AttributeSet) : View(context, attributes) {

    private var circleCount = 0
    private var ringSpacing = 0f

    private val paint = Paint().apply {
        color = ResourceUtils.getColor(R.color.c85)
        strokeWidth = ResourceUtils.dpToPx(1)
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /**
     * Loops every 500 ms; its value is how far the rings have moved, in hundredths of one spacing.
     */
    private val animator = ValueAnimator.ofInt(0, 100).apply {
        duration = 500
        repeatMode = ValueAnimator.RESTART
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { invalidate() }
    }

    init {
        ringSpacing = ResourceUtils.dpToPx(6)
    }

    fun start() {
        animator.start()
    }

    fun stop() {
        animator.cancel()
        clearAnimation()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val value = animator.animatedValue as Int

        canvas?.apply {
            for (i in 0 until circleCount) {
                // Alpha drops linearly by 178 / circleCount per ring, so outer rings fade.
                paint.alpha = (0xa8.toFloat() - i.toFloat() / circleCount * 178).toInt()
                // Radius is width/4 + i*spacing + value/100*spacing; with width 240px and spacing
                // 12px, ring 0 grows from 60 to 72 over a loop.
                drawCircle(width / 2f, height / 2f,
                    width / 4f + i * ringSpacing + value.toFloat() / 100 * ringSpacing, paint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Rings fill the band from a quarter width out to half width: 240px / 4 / 12px gives 5
        // rings.
        circleCount = (width / 4 / ringSpacing).toInt()
    }
}

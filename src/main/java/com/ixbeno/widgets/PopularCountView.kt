/*
 * setProgress clamps the score and asks for a redraw; onDraw then draws the full track ring in c10
 * and the score's arc in c4 over it. One paint and one oval are reused on every draw.
 */
package com.ixbeno.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.sudy.cougar.R

/** A ring filled clockwise by the popularity score out of 100. */
class PopularCountView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var progress = 0
    private val stroke = 6 * resources.displayMetrics.density
    private val oval = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
    }

    /** Scores outside 0..100 are drawn clamped; callers show the raw number beside the ring. */
    fun setProgress(score: Int) {
        progress = score.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The radius is half the shorter side less a whole stroke, which leaves room for the
        // stroke's outer half and the round caps.
        val r = minOf(width, height) / 2f - stroke
        oval.set(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
        paint.color = ContextCompat.getColor(context, R.color.c10)
        canvas.drawOval(oval, paint)
        paint.color = ContextCompat.getColor(context, R.color.c4)
        // The arc starts at -90 degrees, the top, and sweeps 3.6 degrees per point, so a score of
        // 25 fills 90 degrees, a quarter of the ring.
        canvas.drawArc(oval, -90f, progress * 3.6f, false, paint)
    }
}

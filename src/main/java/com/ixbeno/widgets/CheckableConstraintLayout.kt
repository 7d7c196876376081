/*
 * Keeps one checked flag that feeds both the drawable state and an outline drawn over the
 * children. setChecked stores the flag, then refreshDrawableState makes onCreateDrawableState add
 * state_checked, and invalidate makes dispatchDraw draw or skip the outline.
 */
package com.ixbeno.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.sudy.cougar.R

/**
 * A ConstraintLayout with a checked state: it reaches drawables as state_checked, and a
 * checked layout is outlined in the brand colour so the choice shows with any background.
 */
class CheckableConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), Checkable {

    private var checked = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.c1)
    }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        // Setting the same value returns early, so repeated calls cause no state refresh or
        // redraw.
        if (this.checked == checked) return
        this.checked = checked
        refreshDrawableState()
        invalidate()
    }

    override fun toggle() {
        isChecked = !checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so that state_checked fits when it is merged in.
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) mergeDrawableStates(state, intArrayOf(android.R.attr.state_checked))
        return state
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // A stroke is centred on its path, so insetting by half its width keeps the outline inside
        // the bounds: at density 2 the stroke is 4 px, inset 2 px.
        val inset = paint.strokeWidth / 2
        if (checked) canvas.drawRect(inset, inset, width - inset, height - inset, paint)
    }
}

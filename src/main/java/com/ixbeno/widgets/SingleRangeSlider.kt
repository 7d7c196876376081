package com.ixbeno.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

/**
 * A slider with one thumb; the range runs from 0 to the thumb, which is the "second" progress,
 * in steps up to max.
 */
class SingleRangeSlider(context: Context, attrs: AttributeSet?) : BaseSlider(context, attrs) {

    interface OnSingleRangeChangeListener {
        fun onDistanceChanged(i: Int)
    }

    private var progress = 0
    private var listener: OnSingleRangeChangeListener? = null

    fun setSecondProgress(progress: Int) {
        this.progress = progress.coerceIn(0, max)
        invalidate()
    }

    fun setOnRangeChangeListener(listener: OnSingleRangeChangeListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) = drawSlider(canvas, 0, progress, progress)

    override fun moveTo(value: Int, down: Boolean) {
        if (value == progress) return
        progress = value
        listener?.onDistanceChanged(value)
        invalidate()
    }
}

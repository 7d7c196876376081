package com.ixbeno.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import kotlin.math.abs

/**
 * A slider with two thumbs choosing a range of steps from 0; the filter screens add 18 to get
 * ages, so the 62 steps cover ages 18 to 80.
 */
class RangeSlider(context: Context, attrs: AttributeSet?) : BaseSlider(context, attrs) {

    interface OnRangeChangeListener {
        fun onMinAgeChanged(i: Int)
        fun onMaxAgeChanged(i: Int)
    }

    private var low = 0
    private var high = 62
    private var draggingLow = true
    private var listener: OnRangeChangeListener? = null

    init {
        max = 62
    }

    fun setRange(min: Int, max: Int) {
        low = min.coerceIn(0, this.max)
        high = max.coerceIn(low, this.max)
        invalidate()
    }

    fun setOnRangeChangeListener(listener: OnRangeChangeListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) = drawSlider(canvas, low, high, low, high)

    override fun moveTo(value: Int, down: Boolean) {
        // The thumb nearer the first touch is dragged until the finger lifts; the thumbs
        // cannot pass each other.
        if (down) draggingLow = value < low || abs(value - low) < abs(value - high)
        if (draggingLow) {
            val v = value.coerceAtMost(high)
            if (v == low) return
            low = v
            listener?.onMinAgeChanged(v)
        } else {
            val v = value.coerceAtLeast(low)
            if (v == high) return
            high = v
            listener?.onMaxAgeChanged(v)
        }
        invalidate()
    }
}

package com.ixbeno.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

/**
 * A RelativeLayout that can keep touches from its children. Unless told otherwise
 * ([setIntercept]), it keeps them when it has a click listener of its own, so a tap anywhere on it
 * (the checkbox inside included) is this layout's own click.
 */
class InterceptRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private var intercept: Boolean? = null

    fun setIntercept(intercept: Boolean) {
        this.intercept = intercept
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = intercept ?: hasOnClickListeners()
}

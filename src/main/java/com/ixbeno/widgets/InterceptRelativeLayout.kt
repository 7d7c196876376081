package com.ixbeno.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

/**
 * A RelativeLayout that keeps every touch from its children, so a tap anywhere on it (the
 * checkbox inside included) is this layout's own click.
 */
class InterceptRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true
}

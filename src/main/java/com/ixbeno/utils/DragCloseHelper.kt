package com.ixbeno.utils

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Closes a screen by dragging its content vertically: the content follows the finger and the
 * background fades; let go past a fifth of the height (in the close direction) and the listener's
 * onClose runs, else the content springs back.
 */
class DragCloseHelper(activity: Activity) {
    enum class CloseDirection { SlipUp, SlipDown }

    interface DragCloseListener {
        /** [isSliding]: the content is still off its place (it was not animated away). */
        fun onClose(isSliding: Boolean)
        fun onStart()
        /** True holds the drag back, e.g. while the content scrolls itself. */
        fun intercept(): Boolean
        fun onDrag(dragX: Float, dragY: Float, percent: Float)
        fun onCancel()
    }

    private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
    private var direction = CloseDirection.SlipDown
    private var shareElementMode = false
    private var parent: View? = null
    private var child: View? = null
    private var listener: DragCloseListener? = null
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    fun setDirection(direction: CloseDirection) {
        this.direction = direction
    }

    /** In this mode the content stays where it was let go, for the screen's shared element return. */
    fun setShareElementMode(shareElementMode: Boolean) {
        this.shareElementMode = shareElementMode
    }

    fun setDragCloseViews(parent: View, child: View) {
        this.parent = parent
        this.child = child
    }

    fun setDragCloseListener(listener: DragCloseListener) {
        this.listener = listener
    }

    /** True when the event was taken for the drag. */
    fun handleEvent(event: MotionEvent): Boolean {
        val child = child ?: return false
        val dy = event.rawY - downY
        val towardsClose = if (direction == CloseDirection.SlipUp) -dy else dy
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && towardsClose > touchSlop && abs(dy) > abs(event.rawX - downX) && listener?.intercept() != true) {
                    dragging = true
                    listener?.onStart()
                }
                if (dragging) {
                    val percent = (abs(dy) / child.height.coerceAtLeast(1)).coerceAtMost(1f)
                    child.translationY = dy
                    parent?.background?.alpha = (255 * (1 - percent)).toInt()
                    listener?.onDrag(event.rawX - downX, dy, percent)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                if (towardsClose > child.height / 5f) {
                    if (!shareElementMode) child.animate().translationY(if (dy < 0) -child.height.toFloat() else child.height.toFloat())
                    listener?.onClose(shareElementMode)
                } else {
                    child.animate().translationY(0f)
                    parent?.background?.alpha = 255
                    listener?.onCancel()
                }
                return true
            }
        }
        return false
    }
}

/*
 * Keeps an activity's root content view sized to the part of the window the soft keyboard leaves
 * visible. attach() takes the first child of the content frame and registers a global layout
 * listener on it. On each layout pass the listener measures the visible frame and rewrites that
 * child's height. detach() unregisters the listener.
 */
package com.ixbeno.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class SoftKeyboardHelper {

    fun detach() {
        contentView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        contentView = null
    }

    private var contentView: View? = null
    private var contentLayoutParams: FrameLayout.LayoutParams? = null
    private var lastVisibleHeight = 0
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        adjustLayoutForKeyboard()
    }

    fun attach(activity: Activity) {
        // Detaching first stops repeated attach() calls from leaving a listener on an earlier
        // view.
        detach()
        val screenContent = activity.findViewById<View>(android.R.id.content) as ViewGroup
        contentView = screenContent.getChildAt(0)
        contentView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        // The cast requires FrameLayout params; this same object is later changed in place.
        contentLayoutParams = contentView?.layoutParams as FrameLayout.LayoutParams?
    }

    private fun getVisibleHeight(): Int {
        val r = Rect()
        contentView?.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

    // Shrinks the content to the visible area while the keyboard covers more than a quarter of the screen
    private fun adjustLayoutForKeyboard() {
        val currentVisibleHeight = getVisibleHeight()
        // Acting only on a change stops the requestLayout below from causing endless further
        // adjustments.
        if (currentVisibleHeight != lastVisibleHeight) {
            val screenHeight: Int = contentView?.rootView?.height ?: 0
            val keyboardHeight = screenHeight - currentVisibleHeight
            // For a root height of 2000 and a visible height of 1200, the keyboard is 800, which
            // is more than 500, so the height becomes 1200. A visible height of 1900 gives a
            // keyboard of 100, so the height goes back to 2000.
            if (keyboardHeight > screenHeight / 4) {
                contentLayoutParams?.height = screenHeight - keyboardHeight
            } else {
                contentLayoutParams?.height = screenHeight
            }
            contentView?.requestLayout()
            lastVisibleHeight = currentVisibleHeight
        }
    }

}

package com.torririx.base.cardlayoutmanager

import android.view.View

/** What happens to the top card of a [CardLayoutManager]: touched, dragged, swiped away or let go. */
interface CardStackListener {
    fun onScrolling(view: View?, position: Int, ratio: Int)

    fun onTouchStart(view: View?, dropDirection: Int)

    fun onSwipeProgress(view: View?, position: Int, dx: Int, dy: Int)

    /** [direction] is [CardLayoutManager.SWIPE_LEFT] or [CardLayoutManager.SWIPE_RIGHT]. */
    fun onSwiped(view: View?, position: Int, direction: Int)

    fun onSwipeCancel(view: View?, ratio: Int)
}

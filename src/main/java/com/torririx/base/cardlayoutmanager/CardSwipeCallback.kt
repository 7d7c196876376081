package com.torririx.base.cardlayoutmanager

import android.view.View

/** Decides when a dragged card counts as swiped away. */
interface CardSwipeCallback {
    fun isSwiped(card: View, dx: Int): Boolean
}

package com.ixbeno.ui.tapit

import android.view.View
import com.torririx.base.cardlayoutmanager.CardSwipeCallback

/** A tap-it card dragged a third of its width or more is liked (right) or passed (left). */
class TapitCallback : CardSwipeCallback {
    override fun isSwiped(card: View, dx: Int) = Math.abs(dx) * 3 >= card.width
}

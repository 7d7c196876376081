/*
 * Keeps one gesture's state (card, start point, dragging) between the intercept and touch
 * callbacks of an item touch listener. ACTION_DOWN records the top card. Once the horizontal
 * distance passes the touch slop, intercept returns true and the RecyclerView hands the rest of
 * the gesture to onTouchEvent, which moves the card and reports progress. release clears the
 * state, then either has the manager swipe or reports a cancel. A gesture that never passes the
 * slop is released from intercept.
 */
package com.torririx.base.cardlayoutmanager

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets the top card of a [CardLayoutManager] be dragged sideways: let go past the callback's
 * mark it is swiped away (right [CardLayoutManager.SWIPE_RIGHT], left
 * [CardLayoutManager.SWIPE_LEFT]), otherwise it snaps back. A tap still reaches the card's views.
 */
class CardSnapHelper {

    private var card: View? = null
    private var startX = 0f
    private var startY = 0f
    private var dragging = false

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        val slop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
        recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                val manager = rv.layoutManager as? CardLayoutManager ?: return false
                when (e.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // With no top card the deck is used up, and the gesture is left to the
                        // children.
                        card = manager.topView() ?: return false
                        startX = e.x
                        startY = e.y
                        dragging = false
                        // The deck keeps the gesture from the layouts around it.
                        rv.parent?.requestDisallowInterceptTouchEvent(true)
                        manager.listener?.onTouchStart(card, 0)
                    }
                    // Only horizontal distance starts a drag, so taps and vertical moves stay with
                    // the card's views.
                    MotionEvent.ACTION_MOVE -> if (card != null && Math.abs(e.x - startX) > slop) dragging = true
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (!dragging) release(manager, card, 0)
                }
                // From the first true, the RecyclerView sends the rest of the gesture to
                // onTouchEvent and a cancel to the children.
                return dragging
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                val manager = rv.layoutManager as? CardLayoutManager ?: return
                val view = card ?: return
                // dx is measured from the down point on every event, not from the last move.
                val dx = (e.x - startX).toInt()
                when (e.actionMasked) {
                    MotionEvent.ACTION_MOVE -> {
                        view.translationX = dx.toFloat()
                        view.translationY = e.y - startY
                        manager.listener?.onSwipeProgress(view, manager.getPosition(view), dx, (e.y - startY).toInt())
                    }
                    // A cancel passes dx 0, so it can never count as a swipe.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> release(manager, view, if (e.actionMasked == MotionEvent.ACTION_UP) dx else 0)
                }
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    private fun release(manager: CardLayoutManager, view: View?, dx: Int) {
        card = null
        dragging = false
        // The state is cleared even when no card was held.
        view ?: return
        view.translationX = 0f
        view.translationY = 0f
        // The callback sets the mark. If dx is 300 and isSwiped agrees, the card goes as
        // SWIPE_RIGHT.
        if (dx != 0 && manager.callback.isSwiped(view, dx)) {
            // The translation was reset above, so the card comes back in place when the manager
            // lays out the next top card.
            manager.swipe(view, if (dx > 0) CardLayoutManager.SWIPE_RIGHT else CardLayoutManager.SWIPE_LEFT)
        } else {
            // Back in its place: the drag's progress goes back to 0 too.
            manager.listener?.onSwipeProgress(view, manager.getPosition(view), 0, 0)
            manager.listener?.onSwipeCancel(view, 0)
        }
    }
}

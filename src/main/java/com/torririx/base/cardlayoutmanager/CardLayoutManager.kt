package com.torririx.base.cardlayoutmanager

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A deck of cards: the item at [currentPosition] fills the list, with up to [stackCount] of the
 * next items beneath it, each moved by [transX] / [transY]. Cards are swiped off the top (see
 * [CardSnapHelper]) rather than scrolled.
 */
class CardLayoutManager(
    private val stackCount: Int,
    private val transX: TransX,
    private val transY: TransY,
    val callback: CardSwipeCallback
) : RecyclerView.LayoutManager() {

    enum class TransX(val step: Int) { NONE(0), LEFT(-1), RIGHT(1) }

    enum class TransY(val step: Int) { NONE(0), UP(-1), DOWN(1) }

    var listener: CardStackListener? = null
        private set

    private var current = 0

    fun setCardStackListener(listener: CardStackListener) {
        this.listener = listener
    }

    fun currentPosition() = current

    /** The card on top, or null when the deck is used up. */
    fun topView(): View? = (0 until childCount).map { getChildAt(it)!! }.lastOrNull { getPosition(it) == current }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (current >= state.itemCount) return
        // The lowest card is added first, so the top card is drawn last.
        for (position in minOf(current + stackCount, state.itemCount - 1) downTo current) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val depth = position - current
            val left = paddingLeft + depth * transX.step * STACK_OFFSET
            val top = paddingTop + depth * transY.step * STACK_OFFSET
            layoutDecoratedWithMargins(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view))
        }
    }

    /** So the list takes a drag that starts between a card's views; cards move by [CardSnapHelper], not by scrolling. */
    override fun canScrollHorizontally() = true

    override fun scrollToPosition(position: Int) {
        current = maxOf(position, 0)
        requestLayout()
    }

    /** The top card was swiped away in [direction]: the next one comes up. */
    fun swipe(view: View, direction: Int) {
        val position = current
        current++
        requestLayout()
        listener?.onSwiped(view, position, direction)
    }

    companion object {
        const val SWIPE_LEFT = 1
        const val SWIPE_RIGHT = 2
        private const val STACK_OFFSET = 16
    }
}

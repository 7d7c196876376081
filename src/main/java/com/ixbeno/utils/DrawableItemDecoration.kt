/*
 * Maps row layouts to divider drawables: getItemOffsets reserves a gap under matching rows and
 * onDraw paints the drawable into it. Rows whose holder is not an ItemViewHolder, or whose layout
 * maps to nothing or to null, get no gap.
 */
package com.ixbeno.utils

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder

/** Draws, under each row whose item layout is a key of [dividers], that drawable at its own height. */
class DrawableItemDecoration(private val dividers: Map<Int, Drawable?>) : RecyclerView.ItemDecoration() {

    private fun dividerOf(view: View, parent: RecyclerView): Drawable? {
        return (parent.getChildViewHolder(view) as? ItemViewHolder)?.let { dividers[it.layoutId] }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A missing or negative intrinsic height counts as zero here and in onDraw, so the
        // reserved gap and the painted band stay the same size.
        outRect.bottom = dividerOf(view, parent)?.intrinsicHeight?.coerceAtLeast(0) ?: 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val divider = dividerOf(child, parent) ?: continue
            // Adding translationY keeps the divider under a row that is moving; e.g. bottom 400
            // with translationY -20 starts the divider at 380.
            val top = child.bottom + child.translationY.toInt()
            divider.setBounds(child.left, top, child.right, top + divider.intrinsicHeight.coerceAtLeast(0))
            divider.draw(c)
        }
    }
}

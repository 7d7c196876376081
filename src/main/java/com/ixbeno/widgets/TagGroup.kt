/*
 * setTags rebuilds the children as TagViews whose clicks read the listener field at tap time, so
 * setOnTagClickListener may come before or after. Measuring and layout share place: onMeasure runs
 * it without laying out to learn the rows' size, then onLayout runs it again with the final width
 * to position the children. Each TagView keeps its own checked state.
 */
package com.ixbeno.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.sudy.cougar.R

/** Text tags laid out left to right in rows that wrap; taps on a tag go to the listener with its text. */
class TagGroup(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    interface OnTagClickListener {
        fun onTagClick(text: String)
    }

    private val gap = (8 * resources.displayMetrics.density).toInt()
    private var listener: OnTagClickListener? = null

    /**
     * A new list is built on each read; any child that is not a TagView fails the cast here.
     */
    val tagViews: List<TagView> get() = (0 until childCount).map { getTagView(it) }

    fun getTagView(index: Int) = getChildAt(index) as TagView

    /** Replaces the tags; only [clickable] tags report taps. */
    fun setTags(tags: List<String>, clickable: Boolean) {
        // The old tags go, and their checked states are lost with them.
        removeAllViews()
        tags.forEach { tag ->
            addView(TagView(context).apply {
                text = tag
                if (clickable) setOnClickListener { listener?.onTagClick(tag) }
            })
        }
    }

    fun setOnTagClickListener(listener: OnTagClickListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An unbounded width never wraps, so all the tags sit in one row.
        val available = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // place reads measuredWidth and measuredHeight, so the children must be measured first.
        for (i in 0 until childCount) measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec)
        val (width, height) = place(available, false)
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        place(r - l - paddingLeft - paddingRight, true)
    }

    /** Walks the tags in rows no wider than [available], laying them out if [layout]; gives the size used. */
    private fun place(available: Int, layout: Boolean): Pair<Int, Int> {
        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // A tag wraps only when its row already holds one, so a tag wider than available gets
            // a row of its own. With available 100 and gap 8, tags of 60 and 50 wrap, since 68 +
            // 50 > 100.
            if (x > 0 && x + child.measuredWidth > available) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            if (layout) child.layout(paddingLeft + x, paddingTop + y,
                paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            // The trailing gap is left out of the width, because widest uses the tag's right edge.
            widest = maxOf(widest, x + child.measuredWidth)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        // The height is the top of the last row plus that row's tallest tag; with no children it
        // is 0 by 0.
        return widest to y + rowHeight
    }

    /** A tag: filled in the brand colour with white text when checked, light with dark text when not. */
    class TagView(context: Context) : AppCompatTextView(context), Checkable {

        private var checked = false
        /**
         * This is the tag's background; show() only changes its colour.
         */
        private val shape = GradientDrawable().apply { cornerRadius = 16 * resources.displayMetrics.density }

        init {
            val d = resources.displayMetrics.density
            setPadding((12 * d).toInt(), (6 * d).toInt(), (12 * d).toInt(), (6 * d).toInt())
            background = shape
            show()
        }

        override fun isChecked() = checked

        /**
         * Colours come from show(); unlike CheckableConstraintLayout, the drawable state is not
         * refreshed.
         */
        override fun setChecked(checked: Boolean) {
            this.checked = checked
            show()
        }

        override fun toggle() {
            isChecked = !checked
        }

        private fun show() {
            shape.setColor(ContextCompat.getColor(context, if (checked) R.color.c1 else R.color.c3))
            setTextColor(ContextCompat.getColor(context, if (checked) R.color.c13 else R.color.c5))
        }
    }
}

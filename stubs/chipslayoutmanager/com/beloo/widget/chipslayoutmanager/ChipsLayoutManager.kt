// Stand-in for ChipsLayoutManager (com.beloo.widget.chipslayoutmanager, not served by any registry
// here): chips laid out in rows that wrap, handed on to flexbox's FlexboxLayoutManager.
package com.beloo.widget.chipslayoutmanager

import android.content.Context
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

class ChipsLayoutManager private constructor(context: Context, orientation: Int) :
    FlexboxLayoutManager(context, if (orientation == VERTICAL) FlexDirection.COLUMN else FlexDirection.ROW, FlexWrap.WRAP) {

    class Builder internal constructor(private val context: Context) {
        private var orientation = HORIZONTAL

        fun setOrientation(orientation: Int) = apply { this.orientation = orientation }

        fun build() = ChipsLayoutManager(context, orientation)
    }

    companion object {
        const val HORIZONTAL = 1
        const val VERTICAL = 2

        fun newBuilder(context: Context) = Builder(context)
    }
}

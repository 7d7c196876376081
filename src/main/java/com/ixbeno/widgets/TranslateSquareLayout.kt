package com.ixbeno.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A square FrameLayout for the profile's avatar header: as the header row scrolls up, its
 * content moves down by half that, so the photo scrolls at half speed under the clip.
 */
class TranslateSquareLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /** [top] is the header row's top: 0 at rest, negative once scrolled up. */
    fun setScrollTop(top: Int) {
        for (i in 0 until childCount) getChildAt(i).translationY = -top / 2f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}

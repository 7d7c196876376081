/*
 * Shows image thumbnails in a horizontally scrolling strip. Assigning images sizes the view for up
 * to three 35dp slots, rebuilds one inflated item per URL, loads each image with rounded corners
 * and dims all but the first. Tapping an item reports its URL through tap, highlights it alone and
 * scrolls to center it. While the content is wider than the view, touches ask the parent not to
 * intercept.
 */
package com.ixbeno.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.ex.GlideBuilder

class TapitImagesScrollView : HorizontalScrollView {
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    lateinit var layout: LinearLayout
    var views: List<View> = emptyList()
    var images = listOf<String>()
        set(value) {
            field = value

            // adjust width of view to include roughly 3 images
            val params = layoutParams
            // Width is 35dp times min(size, 3); with 5 images the view is 105dp wide and the rest
            // scroll.
            params.width = ResourceUtils.dpToPx(35).toInt() * value.size.coerceAtMost(3)
            layoutParams = params

            populateViews()
            var index = 0
            // zip pairs each URL with the item built for it; index makes only the first item start
            // fully opaque.
            images.zip(views) { url: String, view: View ->
                GlideBuilder(view.findViewById<View>(ViewIds.image) as ImageView, url).apply {
                    corner(ResourceUtils.dpToPx(4))
                    load()
                }
                view.alpha = if (index == 0) 1F else .6F
                index++
            }
        }

    var tap: ((String) -> Unit)? = null

    /**
     * Replaces all children with a fresh horizontal row holding one item per image; it must run
     * before the setter pairs views with URLs.
     */
    private fun populateViews() {
        isHorizontalScrollBarEnabled = false

        layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        removeAllViews()
        addView(layout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))

        views = images.map {
            LayoutInflater.from(context).inflate(R.layout.item_tapit_images, layout, false)
        }
        views.indices.forEach { index ->
            views[index].setOnClickListener { v ->
                tap?.invoke(images[index])
                views.forEach { view ->
                    view.alpha = if (v == view) 1F else .6F
                }
                if (images.isNotEmpty()) {
                    // Centers the tapped item, assuming equal item widths: its left edge
                    // index*itemWidth, minus half the view width, plus half an item.
                    smoothScrollTo(index * views[index].width - width / 2 + views[index].width / 2, 0)
                }
            }
            layout.addView(views[index])
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When items overflow the view, the parent is told not to take the gesture, so horizontal
        // drags scroll the strip.
        if (layout.width > width) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(ev)
    }
}

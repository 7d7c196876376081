/*
 * Full-screen pager over a list of image sources passed in the intent, with an optional delete
 * button. start packs the list, start index and delete flag under "data", "data1" and "data2", and
 * initView reads them back under the same keys. Each page is a plain ImageView, created when the
 * pager asks for it and filled through GlideBuilder.
 */
package com.ixbeno.ui.common

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.DeleteImageEvent
import com.ixbeno.utils.ex.GlideBuilder
import com.sudy.cougar.R
import com.torririx.base.util.ex.post
import org.jetbrains.anko.startActivity

/**
 * Shows images (paths or addresses) full screen, one page each, from [index]. With delete on, the
 * shown one can be removed: the caller gets its position (DeleteImageEvent) and this screen closes.
 */
class ImageViewActivity : EmptyActivity() {

    companion object {
        fun start(context: Context, images: List<String>, index: Int, canDelete: Boolean = false) {
            context.startActivity<ImageViewActivity>("data" to images.toTypedArray(), "data1" to index, "data2" to canDelete)
        }
    }

    override val layoutId = R.layout.activity_image_view

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra gives an empty array, so the pager simply has no pages.
        val images = intent.getStringArrayExtra("data").orEmpty()
        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            // instantiateItem returns the view itself as the page key, so an identity check pairs
            // a page with its view.
            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any = ImageView(container.context).also {
                GlideBuilder(it, images[position]).load()
                container.addView(it)
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        pager.currentItem = intent.getIntExtra("data1", 0)
        findViewById<TextView>(R.id.delete).apply {
            visibility = if (intent.getBooleanExtra("data2", false)) View.VISIBLE else View.GONE
            setOnClickListener {
                // The position is read at click time, so it is whichever page is showing when the
                // button is tapped.
                DeleteImageEvent(pager.currentItem).post()
                finish()
            }
        }
    }
}

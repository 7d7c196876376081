/*
 * Rebuilds the profile pager whenever the image list changes. A new ProfilePagerAdapter gets the
 * list and the view model's current model, the page indicator is attached, and the remembered page
 * is restored after the pager lays out.
 */
package com.ixbeno.items.profile

import android.view.View
import com.ixbeno.ViewIds
import com.ixbeno.widgets.InkPageIndicator
import androidx.viewpager.widget.ViewPager

internal class ProfilePagesListener(private val itemView: View, private val owner: ItemProfileAvatarView, private val viewModel: ProfileViewModel) : (List<Pair<Int, String>>) -> Unit {

    override fun invoke(value: List<Pair<Int, String>>) {
        // The adapter starts empty so that setData sees a changed list and inflates pages. An
        // empty value leaves it with zero pages.
        itemView.findViewById<ViewPager>(ViewIds.viewPager).adapter = owner.ProfilePagerAdapter(emptyList(), viewModel.currentModel().isUnlocked, itemView.context)
        (itemView.findViewById<ViewPager>(ViewIds.viewPager).adapter as? ItemProfileAvatarView.ProfilePagerAdapter)?.setData(value)
        (itemView.findViewById<ViewPager>(ViewIds.viewPager).adapter as? ItemProfileAvatarView.ProfilePagerAdapter)?.model = viewModel.currentModel()
        itemView.findViewById<InkPageIndicator>(ViewIds.indicator).setViewPager(itemView.findViewById<ViewPager>(ViewIds.viewPager) as ViewPager)
        (itemView.findViewById<ViewPager>(ViewIds.viewPager) as ViewPager).post(ClampPageRunnable(owner, itemView))
    }

    // Keeps the remembered page inside the new page count before restoring it.
    private class ClampPageRunnable(private val owner: ItemProfileAvatarView, private val itemView: View) : Runnable {
        override fun run() {
            // Example: currentPage 4 with 3 pages becomes 2. With no pages it becomes -1, and no
            // page is selected.
            if (owner.currentPage >= itemView.findViewById<ViewPager>(ViewIds.viewPager).adapter?.count ?: 0) {
                owner.currentPage = (itemView.findViewById<ViewPager>(ViewIds.viewPager).adapter?.count ?: 0) - 1
            }
            if (owner.currentPage >= 0) {
                itemView.findViewById<ViewPager>(ViewIds.viewPager).setCurrentItem(owner.currentPage, false)
            }
        }

    }
}

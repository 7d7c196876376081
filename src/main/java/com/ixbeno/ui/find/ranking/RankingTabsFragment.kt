/*
 * Hosts a tab bar over a ViewPager2 with three pages: ranking type "1", ranking type "2" and the
 * weekly list. TabLayoutMediator labels each tab by position from the ranking_arr string array.
 */
package com.ixbeno.ui.find.ranking

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.BaseLayoutFragment

class RankingTabsFragment : BaseLayoutFragment() {


    override val layoutId: Int = R.layout.fragment_ranking

    override fun View.initLayout() {

        val tabTitles = ResourceUtils.getStringArray(R.array.ranking_arr)
        // The order of this list sets the page order and must match ranking_arr, because the tab
        // title is looked up by page position; a shorter array throws when a tab is labelled.
        val fragments = listOf(
            RankingListFragment.newInstance("1"),
            RankingListFragment.newInstance("2"),
            WeeklyFragment()
        )

        requireView().findViewById<ViewPager2>(ViewIds.viewPager).adapter = RankingPagerAdapter(fragments, this@RankingTabsFragment)

        TabLayoutMediator(
            requireView().findViewById<TabLayout>(ViewIds.tabs),
            requireView().findViewById<ViewPager2>(ViewIds.viewPager)
        ) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()

        // A limit of 3 pages on each side keeps all three pages alive once they are created.
        requireView().findViewById<ViewPager2>(ViewIds.viewPager).offscreenPageLimit = 3
    }

    private class RankingPagerAdapter(
        private val fragments: List<Fragment>,
        fragment: Fragment
    ) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = fragments.size
        /**
         * Returns the instances built in initLayout, picked by position.
         */
        override fun createFragment(position: Int): Fragment = fragments[position]
    }
}

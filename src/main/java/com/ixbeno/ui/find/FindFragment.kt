/*
 * Hosts the find screen: a tab strip over a ViewPager, with the page list and tab titles both
 * chosen by the same check on UserService.isTypeD() and parameters.companion_is_close, so the
 * extra CompanionFragment page and its title appear together. On binding it may fetch a filter
 * location and cache it for FindViewModel to read. On view setup it wires the pager and gives each
 * tab a custom TextView label. A page listener then resizes and recolours those labels during
 * swipes and swaps the filter button's icon.
 */
package com.ixbeno.ui.find

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.adgvcxz.addTo
import com.google.android.material.tabs.TabLayout
import com.torririx.base.BaseFragment
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.request.GetFilterLocation
import com.ixbeno.parameters
import com.ixbeno.ui.find.companion.CompanionFragment
import com.ixbeno.ui.find.hotuser.HotUserListViewModel
import com.ixbeno.ui.find.ranking.RankingTabsFragment
import com.ixbeno.ui.recommend.RecommendFragment
import kotlinx.android.synthetic.main.fragment_find_main.*
import org.jetbrains.anko.startActivity

class FindFragment : BaseFragment<FindModel, FindState>() {

    override val layoutId: Int = R.layout.fragment_find_main
    override val viewModel = FindModel()

    private var currentTab: Int = 0

    /**
     * There must be one title per page, in the same order as pages; setupTabs walks these indices,
     * and any index without a tab gets a null from getTabAt and is skipped.
     */
    private var tabTitles: Array<String> =
            ResourceUtils.getStringArray(if (UserService.isTypeD() && parameters.companion_is_close == "0")
                R.array.new_sudy_daddy_tabs_arr
            else
                R.array.new_sudy_tabs_arr)

    /**
     * There are six pages when the condition holds and five otherwise. In both lists, indexes 0
     * and 1 are HotUserListViewModel and NearbyFragment, which the position < 2 checks for the
     * filter button and onPageSelected rely on.
     */
    private val pages = if (UserService.isTypeD() && parameters.companion_is_close == "0") {
        mutableListOf(
                HotUserListViewModel(),
                NearbyFragment(),
                CompanionFragment(),
                RecommendFragment(),
                OnlineFragment(),
                RankingTabsFragment())
    } else {
        mutableListOf(
                HotUserListViewModel(),
                NearbyFragment(),
                RecommendFragment(),
                OnlineFragment(),
                RankingTabsFragment())
    }

    override fun initBinding(layout: View) = with(layout) {
        // A stored GetLocation value of 1 (default 2) triggers a fetch whose result is saved into
        // GetFilterLocation's cache; FindViewModel later reads that cache and sets the flag back
        // to 2.
        val locationPermissionModel = UserService.getPrefs()?.getInt2("GetLocation", 2)
        if (locationPermissionModel == 1) {
            GetFilterLocation().request().subscribe {
                GetFilterLocation().cache.save(it)
            }.addTo(disposables)
        }
    }

    override fun initView(layout: View) = with(layout) {
        viewPager.adapter = FindPagerAdapter(this@FindFragment, pages)
        // ViewPager keeps this many pages on each side of the current one, so with at most six
        // pages none are torn down while swiping.
        viewPager.offscreenPageLimit = 5
        // setupWithViewPager creates the tabs from the adapter, so it must run before setupTabs,
        // which fetches those tabs by index.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.setupTabs(viewPager)
        filter.setOnClickListener {
            // On the first two pages the button opens FindFilterActivity; on any later page it
            // smooth-scrolls back to page 0, matching the back icon set in onPageSelected.
            if (viewPager.currentItem < 2) {
                activity?.startActivity<FindFilterActivity>()
            } else {
                viewPager.setCurrentItem(0, true)
            }
        }
    }

    private fun TabLayout.setupTabs(pager: ViewPager) {
        for (i in tabTitles.indices) {
            val tab = this.getTabAt(i)
            val textView = TextView(activity)
            textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            if (i == 0) {
                textView.textSize = 22f
                textView.setTextColor(ResourceUtils.getColor(R.color.c4))
            } else {
                textView.textSize = 15f
                textView.setTextColor(ResourceUtils.getColor(R.color.c16))
            }
            textView.text = tabTitles[i]
            textView.setPadding(ResourceUtils.dpToPx(8).toInt(), 0, ResourceUtils.dpToPx(8).toInt(), ResourceUtils.dpToPx(10).toInt())
            tab?.customView = textView
        }
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (positionOffset != 0f) {
                    // The swipe fraction picks the pair of tabs. For position 1 and offset 0.3,
                    // left = 1 and right = ceil(1.3) = 2. The left label becomes 15 + 7 × 0.7 =
                    // 19.9sp and the right becomes 17.1sp; colours change only once the scroll
                    // settles.
                    val leftPosition = (position + positionOffset).toInt()
                    val rightPosition = Math.ceil((position + positionOffset).toDouble()).toInt()

                    val leftTextView = getTabAt(leftPosition)?.customView as TextView
                    val rightTextView = getTabAt(rightPosition)?.customView as TextView
                    leftTextView.textSize = 15f + 7f * (1 - positionOffset)
                    rightTextView.textSize = 15f + 7f * (positionOffset)
                    for (i in 0 until tabCount) {
                        val textView = getTabAt(i)?.customView as TextView? ?: continue
                        if (leftPosition != i && rightPosition != i) {
                            textView.textSize = 15f
                            textView.setTextColor(ResourceUtils.getColor(R.color.c16))
                        }
                    }

                } else {
                    // Offset 0 means the pager rests on position, so only that tab gets the 22sp,
                    // c4 selected style.
                    for (i in 0 until tabCount) {
                        val textView = getTabAt(i)?.customView as TextView? ?: continue
                        if (position == i) {
                            textView.textSize = 22f
                            textView.setTextColor(ResourceUtils.getColor(R.color.c4))
                        } else {
                            textView.textSize = 15f
                            textView.setTextColor(ResourceUtils.getColor(R.color.c16))
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                if (position < 2) {
                    filter.setImageResource(R.mipmap.ic_sudy_filter)
                } else {
                    filter.setImageResource(R.mipmap.ic_sudy_filter_back)
                }
                currentTab = position
            }
        })

    }

}

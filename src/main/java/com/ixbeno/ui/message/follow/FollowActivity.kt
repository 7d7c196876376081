/*
 * Shows the follow screen as two swipeable tabs, followers and following, each backed by its own
 * list fragment. The tab strip is tied to the pager so that tabs and pages stay in step. An
 * upgrade button is shown only to users who are not VIP, and it opens the premium dialog with a
 * follow-specific pay route.
 */
package com.ixbeno.ui.message.follow

import android.os.Bundle
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.ui.message.sugar.FragmentViewPagerAdapter as FollowPagerAdapter
import com.ixbeno.utils.pay.PayRoute

class FollowActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {
    override val layoutId: Int
        get() = R.layout.ac_sugars
    override val viewModel: ActivityViewModel = ActivityViewModel()

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        supportActionBar?.title = ResourceUtils.getString(R.string.follow)

        // Fragments and titles are paired by index, so the two lists must stay in the same order:
        // index 0 is followers and index 1 is following.
        val lists = listOf<BaseListFragment<*>>(FollowMeFragment(), FollowingFragment())
        val title = listOf(
            ResourceUtils.getString(R.string.follower),
            ResourceUtils.getString(R.string.following)
        )

        // The adapter is assigned before the tabs are set up so that the tab labels come from its
        // titles.
        findViewById<ViewPager>(ViewIds.viewPager).adapter =
            FollowPagerAdapter(lists, title, supportFragmentManager)
        findViewById<TabLayout>(ViewIds.tabs).setupWithViewPager(findViewById<ViewPager>(ViewIds.viewPager))

        // VIP status is read only once, when the view is built.
        findViewById<TextView>(ViewIds.upgrade).isVisible = !UserService.isVip()
        findViewById<TextView>(ViewIds.upgrade).setOnClickListener {
            PremiumDialogs.showPremiumDialog(this, showAll = true, route = PayRoute.FollowUpgrade)
        }
    }
}

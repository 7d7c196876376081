/*
 * Hosts the sent and received sugar lists as two tabs of a ViewPager and offers an upgrade entry
 * to non-VIP users. initView sets the title, shows the upgrade button only when
 * UserService.isVip() is false, and wires it to the premium dialog. It then builds the pager
 * adapter and links the TabLayout to it. A badge goes on the received tab when the unread sugar
 * count is not zero, and ReceivedSugarFragment removes it later.
 */
package com.ixbeno.ui.message.sugar

import android.os.Bundle
import android.view.View
import android.widget.TextView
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
import com.ixbeno.utils.UnreadBadgeManager as UnreadHelper
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.pay.PayRoute

class SugarActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

    override val viewModel: ActivityViewModel = ActivityViewModel()

    override val layoutId: Int = R.layout.ac_sugars

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = ResourceUtils.getString(R.string.sugars)
        findViewById<TextView>(ViewIds.upgrade).visibility =
            if (!UserService.isVip()) View.VISIBLE else View.GONE
        findViewById<TextView>(ViewIds.upgrade).setOnClickListener {
            PremiumDialogs.showPremiumDialog(
                context = this,
                showAll = true,
                route = PayRoute.SugarUpgrade
            )
        }
        val fragments = listOf<BaseListFragment<*>>(SentSugarFragment(), ReceivedSugarFragment())
        // Titles must follow the fragments' order, with index 0 for sent and index 1 for received;
        // the badge code here and in ReceivedSugarFragment relies on that index. The received
        // title is padded with spaces.
        val titles = listOf(ResourceUtils.getString(R.string.sent), "  ${ResourceUtils.getString(R.string.received)}  ")
        findViewById<ViewPager>(ViewIds.viewPager).adapter = FragmentViewPagerAdapter(
            fragments,
            titles,
            supportFragmentManager
        )
        findViewById<TabLayout>(ViewIds.tabs).setupWithViewPager(findViewById(ViewIds.viewPager))
        if (UnreadHelper.getSugar() != 0) {
            findViewById<TabLayout>(ViewIds.tabs).getTabAt(1)?.getOrCreateBadge()
        }

    }


}

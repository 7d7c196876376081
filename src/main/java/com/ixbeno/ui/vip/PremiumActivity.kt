/*
 * Shows the premium screen, a RecyclerView of items whose views are chosen by view model type. An
 * upgrade button is visible only to non-VIP users, and each BecomeVip event re-checks this. A tap
 * on that button, or a ClickUpgradePremium event, opens the premium dialog. Both sources are
 * throttled to one event per 500 ms.
 */
package com.ixbeno.ui.vip

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.statusBarHeight
import com.torririx.base.util.ex.toObservable
import com.jakewharton.rxbinding2.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.items.vip.ItemPremiumSwitchExtraView
import com.ixbeno.items.vip.ItemPremiumSwitchExtraViewModel
import com.ixbeno.items.vip.ItemPremiumSwitchView
import com.ixbeno.items.vip.ItemPremiumUpgradeView
import com.ixbeno.items.vip.ItemPremiumUpgradeViewModel
import com.ixbeno.ui.base.BaseListActivity
import com.ixbeno.utils.BecomeVip
import com.ixbeno.utils.ClickUpgradePremium
import com.ixbeno.utils.ex.PremiumDialogs
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class PremiumActivity : BaseListActivity<PremiumRecyclerViewModel>() {
    override val layoutId = R.layout.activity_premium

    override fun createRecyclerViewModel() = PremiumRecyclerViewModel()

    override fun initBinding() {
        // The factory maps upgrade view models to ItemPremiumUpgradeView and extra-switch view
        // models to ItemPremiumSwitchExtraView. Every other type gets ItemPremiumSwitchView, the
        // same mapping generateItemView uses.
        val adapter = RecyclerAdapter(PremiumRecyclerViewModel()) {
            when (it) {
                is ItemPremiumUpgradeViewModel -> ItemPremiumUpgradeView()
                is ItemPremiumSwitchExtraViewModel -> ItemPremiumSwitchExtraView()
                else -> ItemPremiumSwitchView()
            }
        }
        recyclerView.adapter = adapter
        // startWith pushes the current status so the button is right before any BecomeVip event
        // arrives. Each event re-reads UserService.isVip() rather than using the event itself, and
        // the button shows only for non-VIP users.
        BecomeVip::class.java.toObservable()
                .map { UserService.isVip() }
                .startWith(UserService.isVip())
                .map { !it }
                .subscribe { findViewById<TextView>(ViewIds.upgrade).isVisible = it }
                .addTo(disposables)
        // throttleFirst passes the first click and drops any others within the next 500 ms, so two
        // taps 200 ms apart open one dialog. observeOn keeps the dialog on the main thread.
        findViewById<TextView>(ViewIds.upgrade).clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { PremiumDialogs.showPremiumDialog(this, showAll = false) }
                .addTo(disposables)
        // The event's showAll flag is passed through, while the upgrade button always passes
        // false.
        ClickUpgradePremium::class.java.toObservable().throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { PremiumDialogs.showPremiumDialog(this, showAll = it.showAll) }
                .addTo(disposables)
    }

    /**
     * A type not listed, including any new item view model, gets the switch view.
     */
    override fun generateItemView(viewModel: RecyclerItemViewModel<*>): IView<*, *> = when (viewModel) {
        is ItemPremiumUpgradeViewModel -> ItemPremiumUpgradeView()
        is ItemPremiumSwitchExtraViewModel -> ItemPremiumSwitchExtraView()
        else -> ItemPremiumSwitchView()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // A vertical linear layout manager is set after super.initView, before any items are laid
        // out.
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The top padding set below is 16 dp plus the status bar height. At 2x density with a 48
        // px bar, that is 32 + 48 = 80 px.
        findViewById<ImageView>(ViewIds.back).setOnClickListener { onBackPressed() }
        // keep the back button below the status bar
        findViewById<ImageView>(ViewIds.back).updatePadding(top = ResourceUtils.dpToPx(16).toInt() + statusBarHeight())
    }
}

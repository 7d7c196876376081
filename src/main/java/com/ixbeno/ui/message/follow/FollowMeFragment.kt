/*
 * Lists the users who follow the current user and gates that list for users who are not VIP. For
 * them, scrolling and pull-to-refresh are off, and an upgrade overlay appears once more than one
 * real row is loaded. The shared `canScroll` flag is set in `initView`, read by the layout manager
 * and reset by a `BecomeVip` event. `BlockUser` events remove the matching rows. Each loaded item
 * also clears the follow unread badge, and a successful request writes its value into the header
 * count text.
 */
package com.ixbeno.ui.message.follow

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adgvcxz.IModel
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.LoadingItemViewModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.RemoveData
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.just as toActionObservable
import com.torririx.base.util.ex.toBind
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.response.FollowMeUser
import com.ixbeno.items.common.ItemSimpleUserModel
import com.ixbeno.items.common.ItemSimpleUserView
import com.ixbeno.network.request.ListRequest
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.utils.BecomeVip
import com.ixbeno.utils.BlockUser
import com.ixbeno.utils.UnreadBadgeManager
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.pay.PayRoute
import io.reactivex.Observable

class FollowMeFragment : BaseListFragment<FollowMeUser>() {
    override val layoutId: Int
        get() = R.layout.fragment_likeme

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): ItemSimpleUserView =
        ItemSimpleUserView()

    /**
     * Scrolling is checked against `canScroll` on every request, so changing the flag takes effect
     * without replacing the layout manager.
     */
    override fun createLayoutManager() = object :
        LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false) {
        override fun canScrollVertically(): Boolean {
            return canScroll
        }
    }

    /**
     * Whatever value `onSuccess` passes is formatted into the `number_followed_you` string and
     * shown in the unread count view.
     */
    override fun createRequest(): ListRequest =
        ListRequest(onSuccess = {
            requireView().findViewById<TextView>(ViewIds.unreadNum).text =
                getString(R.string.number_followed_you, it)
        })

    override fun createItemViewModel(
        page: Int,
        model: FollowMeUser
    ): Observable<RecyclerItemViewModel<out IModel>> {
        // This runs once per loaded item, so the follow badge is cleared each time a page of
        // followers arrives.
        UnreadBadgeManager.clearFollow()
        return model.viewModel().toActionObservable()
    }

    private var canScroll = true

    /**
     * Non-VIP users cannot pull to refresh or scroll. The overlay starts hidden and is then driven
     * by the row count bound below.
     */
    override fun initView(layout: View) {
        super.initView(layout)
        refreshLayout?.isEnabled = UserService.isVip()
        requireView().findViewById<View>(ViewIds.upgradeLayout).isVisible = false
        requireView().findViewById<View>(ViewIds.ac_visitor_upgrade).setOnClickListener {
            PremiumDialogs.showPremiumDialog(requireActivity(), showAll = true, route = PayRoute.FollowMeMaskUpgrade)
        }
        canScroll = UserService.isVip()
        viewModel.toBind(disposables) {
            add(
                {
                    // Loading placeholders are left out of the count. For example, two users plus
                    // one loading row give 2, so a non-VIP user sees the overlay, while a single
                    // user gives 1 and keeps it hidden.
                    viewModel.recyclerViewModel.currentModel()
                        .items.filterNot { it is LoadingItemViewModel }.size
                },
                {
                    requireView().findViewById<View>(ViewIds.upgradeLayout).isVisible =
                        !UserService.isVip() && this > 1
                }
            )
        }

        // Each row's model is checked, and the indices of `ItemSimpleUserModel` rows whose id
        // equals the blocked user are collected. For `[A, B(blocked), loading]` this yields `[1]`,
        // and if nothing matches, an empty index list is sent.
        BlockUser::class.java.toObservable().subscribe { blockUser ->
            // Remove every list item that belongs to the blocked user
            viewModel.recyclerViewModel.action.onNext(
                RemoveData(
                    viewModel.recyclerViewModel.currentModel().items
                        .map { it.currentModel() }
                        .mapIndexed { index, item ->
                            index to (item is ItemSimpleUserModel && item.id == blockUser.user)
                        }
                        .filter { it.second }
                        .map { it.first }
                )
            )
        }.addTo(disposables)
        // Becoming VIP unlocks scrolling at once and hides the overlay without reloading.
        BecomeVip::class.java.toObservable().subscribe {
            canScroll = true
            requireView().findViewById<View>(ViewIds.upgradeLayout).isVisible = false
        }.addTo(disposables)
        // The empty click listener makes the overlay clickable, so it takes taps instead of
        // letting them reach the rows beneath it.
        requireView().findViewById<LinearLayout>(ViewIds.upgradeLayout).setOnClickListener { }
    }

    override fun getItemSpanMap(): Map<Int, Int> {
        // The value is half of one dp in pixels, truncated. At density 3 that is 3 / 2 = 1.5,
        // which becomes 1, and at density 1 it is 0.5, which becomes 0.
        return mapOf(
            R.layout.item_simple_user to (ResourceUtils.dpToPx(1) / 2).toInt()
        )
    }

    override fun getNoDataImageRes(): Int = R.mipmap.ic_visitor_no_data
}

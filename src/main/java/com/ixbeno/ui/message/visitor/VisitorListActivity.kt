/*
 * Shows the users who viewed the current user's profile and limits the list for non-VIP users.
 * Data comes from VisitorListRequest, whose callback writes the viewer count into the header, and
 * each VisitorUser becomes a simple user row through viewModel(). For non-VIP users,
 * pull-to-refresh and vertical scrolling are turned off, and an upgrade overlay appears once more
 * than one real row is loaded. EventBus events remove blocked users from the list; becoming VIP
 * turns scrolling back on and hides the overlay.
 */
package com.ixbeno.ui.message.visitor

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.LoadingItemViewModel
import com.adgvcxz.recyclerviewmodel.RemoveData
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.toBind
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.response.VisitorUser
import com.ixbeno.items.common.ItemSimpleUserModel
import com.ixbeno.items.common.ItemSimpleUserView
import com.ixbeno.items.common.ItemSimpleUserViewModel
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.request.VisitorListRequest
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.utils.BecomeVip
import com.ixbeno.utils.BlockUser
import com.ixbeno.utils.enums.VerifyType
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.pay.PayRoute

/** A visitor (or a user who liked me) as a simple user row. */
fun VisitorUser.viewModel() = ItemSimpleUserViewModel(ItemSimpleUserModel(user_id, realname, avatar,
    type == "d", is_vip == "1", age().toString(), "", if (is_verify == "2") VerifyType.BEAUTY else VerifyType.NONE))

class VisitorListActivity : BaseRequestListActivity<VisitorUser>() {

    override val layoutId: Int = R.layout.ac_visitor

    // The layout manager reads this on each scroll check, so a change takes effect without
    // rebuilding the manager; it starts true, and initView sets it from VIP status.
    private var canScroll = true

    override fun createLayoutManager(): LinearLayoutManager =
        object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean = canScroll
        }

    // The callback argument is converted with toInt() before it is formatted into the header text.
    override fun createRequest(): BaseListRequest<VisitorUser> = VisitorListRequest {
        findViewById<TextView>(ViewIds.unreadNum).text =
            getString(R.string.number_people_have_viewed_you, it.toInt())
    }

    override fun createItemViewModel(
        position: Int, model: VisitorUser
    ): io.reactivex.Observable<com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel<out com.adgvcxz.IModel>> = model.viewModel().just()

    override fun initBinding() {
        super.initBinding()
        viewModel.toBind(disposables) {

            // Counts only real rows by skipping the loading row, and the count is the receiver of
            // the block below. For example, three visitors plus a loading row give 3 and show the
            // overlay to a non-VIP user, while a single visitor gives 1 and hides it.
            add({
                viewModel.recyclerViewModel.currentModel().items.filterNot {
                    it is LoadingItemViewModel
                }.size
            }) {
                findViewById<LinearLayout>(ViewIds.upgradeLayout).visibility =
                    if (!UserService.isVip() && this > 1) View.VISIBLE else View.GONE
            }
        }

        EventBus.toObservable(BlockUser::class.java)
            .subscribe {
                // Gathers the position of every row whose model is an ItemSimpleUserModel with the
                // blocked user's id and removes them all in one RemoveData action. Non-user rows
                // such as the loading row never match, and an id not in the list yields no
                // positions.
                val action = viewModel.recyclerViewModel.action
                action.onNext(
                    RemoveData(
                        viewModel.recyclerViewModel.currentModel().items
                            .map { it.currentModel() }
                            .mapIndexed { index, itemModel ->
                                Pair(
                                    index,
                                    itemModel is ItemSimpleUserModel && itemModel.id == it.user
                                )
                            }
                            .filter { it.second }
                            .map { it.first }
                    )
                )
            }.addTo(disposables)
        // This handler does not turn pull-to-refresh back on; only initView sets that.
        EventBus.toObservable(BecomeVip::class.java).subscribe {
            canScroll = true
            findViewById<LinearLayout>(ViewIds.upgradeLayout).visibility = View.GONE
        }.addTo(disposables)

    }

    override fun getDecorationResources(): Map<Int, Int> {
        // The divider for simple user rows is half a dp in pixels; for example, if dpToPx(1) gives
        // 3, the divider is 1 px.
        return mapOf(Pair(R.layout.item_simple_user, (ResourceUtils.dpToPx(1) / 2).toInt()))
    }

    override fun createItemView(
        viewModel: com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel<out com.adgvcxz.IModel>
    ): com.adgvcxz.recyclerviewmodel.IView<*, *> =
        ItemSimpleUserView()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = ResourceUtils.getString(R.string.visitors)
        findViewById<TextView>(ViewIds.upgrade).visibility =
            if (!UserService.isVip()) View.VISIBLE else View.GONE
        // With refresh and scrolling both off, non-VIP users see only the rows that fit on screen.
        refreshLayout?.isEnabled = UserService.isVip()
        canScroll = UserService.isVip()
        findViewById<TextView>(ViewIds.upgrade).setOnClickListener {
            PremiumDialogs.showPremiumDialog(
                this,
                type = 2,
                showAll = false,
                route = PayRoute.VisitorUpgrade
            )
        }
        // The overlay stays hidden until the row-count binding shows it.
        findViewById<LinearLayout>(ViewIds.upgradeLayout).visibility = View.GONE
        findViewById<TextView>(ViewIds.ac_visitor_upgrade).setOnClickListener {
            PremiumDialogs.showPremiumDialog(
                this,
                type = 2,
                showAll = true,
                route = PayRoute.VisitorMaskUpgrade
            )
        }
        // Swallows clicks on the upgrade overlay
        findViewById<LinearLayout>(ViewIds.upgradeLayout).setOnClickListener { }
    }

    override fun getNoDataTextRes(): Int = R.string.the_one_who_visited_you_will_be_displayed_here

    override fun getNoDataImageRes(): Int = R.mipmap.ic_visitor_no_data
}

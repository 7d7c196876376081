/*
 * Lists the users the current user follows, loaded through `FollowRequest` and drawn with the same
 * simple user row as the followers tab. Unlike the followers list, it has no VIP gating and no
 * badge clearing. It also listens for `BlockUser` events, so a blocked user's rows disappear from
 * the loaded list.
 */
package com.ixbeno.ui.message.follow

import android.view.View
import com.adgvcxz.IModel
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.RemoveData
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.just as toActionObservable
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.content.response.FollowMeUser
import com.ixbeno.items.common.ItemSimpleUserModel
import com.ixbeno.items.common.ItemSimpleUserView
import com.ixbeno.network.request.FollowRequest
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.utils.BlockUser
import io.reactivex.Observable

class FollowingFragment : BaseListFragment<FollowMeUser>() {

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): ItemSimpleUserView =
        ItemSimpleUserView()

    override fun createRequest(): FollowRequest =
        FollowRequest()

    override fun createItemViewModel(
        page: Int,
        model: FollowMeUser
    ): Observable<RecyclerItemViewModel<out IModel>> {
        // Each followed user maps straight to its row view model. No unread state is touched here.
        return model.viewModel().toActionObservable()
    }

    override fun getItemSpanMap(): Map<Int, Int> {
        // The span value matches the followers list: half of one dp in pixels, truncated to an
        // integer. For example, 1.5 becomes 1.
        return mapOf(
            R.layout.item_simple_user to (ResourceUtils.dpToPx(1) / 2).toInt()
        )
    }

    override fun initBinding(layout: View) {
        super.initBinding(layout)
        // The subscription is added to `disposables`, so it ends along with the fragment's other
        // bindings. Rows are found by matching the `ItemSimpleUserModel` id against the blocked
        // user.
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
    }

    /**
     * Reuses the visitor empty-state image when the list has no rows.
     */
    override fun getNoDataImageRes(): Int = R.mipmap.ic_visitor_no_data
}

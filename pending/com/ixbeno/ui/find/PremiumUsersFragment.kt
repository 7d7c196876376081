/*
 * Shows a list of users fetched by PremiumUsersRequest, whose boolean flag comes from the "data"
 * argument that newInstance sets. Each UserInfo becomes a UserInfoItemModel; FilterItemModel rows
 * get a FilterItemView, and every other row gets ItemUserInfoView. Bus events reach the list in
 * two ways. RefreshEvent is merged into the list's event stream as a REFRESH. BlockUser and
 * BecomeVip are subscribed in initBinding and tied to disposables.
 */
package com.ixbeno.ui.find

import android.view.View
import androidx.core.os.bundleOf
import com.adgvcxz.AppEvent
import com.adgvcxz.RecyclerItem
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.ItemView
import com.adgvcxz.recyclerviewmodel.RecyclerViewModel
import com.adgvcxz.recyclerviewmodel.RecyclerViewState
import com.adgvcxz.recyclerviewmodel.RefreshEvents
import com.adgvcxz.recyclerviewmodel.RemoveData
import com.torririx.base.util.ex.observableOf
import com.torririx.base.util.ex.toObservable
import com.ixbeno.content.response.UserInfo
import com.ixbeno.items.find.ItemUserInfoModel
import com.ixbeno.items.find.ItemUserInfoView
import com.ixbeno.items.find.UserInfoItemModel
import com.ixbeno.items.find.filter.FilterItemModel
import com.ixbeno.items.find.filter.FilterItemView
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.network.request.find.PremiumUsersRequest
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.ui.base.BaseRecyclerViewModel
import com.ixbeno.ui.base.ListViewModel2
import com.ixbeno.utils.BecomeVip
import com.ixbeno.utils.BlockUser
import com.ixbeno.utils.RefreshEvent
import io.reactivex.Observable

class PremiumUsersFragment : BaseListFragment<UserInfo>() {

    override fun generateRequest(): BaseRequest2<UserInfo> {
        // Bundle.getBoolean already returns false for a missing key, so the true fallback applies
        // only when the fragment has no arguments at all.
        return PremiumUsersRequest(arguments?.getBoolean("data")?: true, { it })
    }

    override fun mergeEvents(event: Observable<AppEvent>): Observable<AppEvent> {
        return Observable.merge(event,
            RefreshEvent::class.java.toObservable().map {
                // The safe cast skips refresh() when the list's request is of another type, but
                // the REFRESH below is still emitted.
                val request = (recyclerViewModel as ListViewModel2).request as? PremiumUsersRequest
                request?.refresh()
                RefreshEvents.REFRESH
            }
        )
    }

    override fun toViewModel(position: Int, item: UserInfo): Observable<RecyclerViewModel<out RecyclerItem>> {
        return observableOf(
            UserInfoItemModel(
                item
            )
        )
    }

    companion object {

        fun newInstance(isMen: Boolean): PremiumUsersFragment {
            val fragment = PremiumUsersFragment()
            // This key has to match the one generateRequest reads.
            fragment.arguments = bundleOf("data" to isMen)
            return fragment
        }
    }

    override fun initBinding(layout: View) {
        super.initBinding(layout)

        // remove every listed user that matches the blocked one
        BlockUser::class.java.toObservable()
            .subscribe {
                val action = (viewModel.recyclerViewModel as ListViewModel2).action
                // Indices are positions in the current item list. For example, items [user 5,
                // filter row, user 7, user 5] and a block of user 5 give [0, 3], and no match
                // gives an empty list.
                action.onNext(RemoveData(((viewModel.recyclerViewModel as BaseRecyclerViewModel<*>)
                    .state as RecyclerViewState).items.map { it.item }
                    .mapIndexed { index, hashableItem -> Pair(index, hashableItem is ItemUserInfoModel && hashableItem.id == it.user) }
                    .filter { it.second }
                    .map { it.first }))
            }.addTo(disposables)

        BecomeVip::class.java.toObservable()
            .subscribe {
                refreshLayout?.isEnabled = true
            }.addTo(disposables)
    }

    override fun createItemView(viewModel: RecyclerViewModel<out RecyclerItem>): ItemView<*, *> {
        return if (viewModel is FilterItemModel) {
            FilterItemView()
        } else {
            ItemUserInfoView(1)
        }
    }
}

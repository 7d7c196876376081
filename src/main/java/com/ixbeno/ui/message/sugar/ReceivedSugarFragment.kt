/*
 * Lists the sugars the user has received and marks them read the first time the page becomes
 * visible. Rows come from ReceivedSugarRequest and are built by SugarModel.toViewModel(), and an
 * empty list shows its own text and image. On becoming visible, the sugarId of the first loaded
 * row is sent with UpdateSugarUnread. When that completes, the fragment clears the sugar unread
 * count and the badge on the second tab of the hosting SugarActivity.
 */
package com.ixbeno.ui.message.sugar

import com.adgvcxz.addTo
import com.google.android.material.tabs.TabLayout
import com.torririx.base.util.ex.catchError
import io.reactivex.Observable.just
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.content.request.UpdateSugarUnread
import com.ixbeno.content.response.SugarModel
import com.ixbeno.items.sugar.ItemSugarView
import com.ixbeno.items.sugar.ItemSugarViewModel
import com.ixbeno.network.request.ReceivedSugarRequest
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.utils.UnreadBadgeManager as UnreadHelper

class ReceivedSugarFragment : BaseListFragment<SugarModel>() {

    /**
     * Set only once the unread update completes, so later visibility changes do not send it again;
     * if the request does not complete, it stays false and the next visible call tries again.
     */
    private var hasUpdate = false

    override fun createItemView(
        viewModel: com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel<out com.adgvcxz.IModel>
    ): ItemSugarView = ItemSugarView()

    override fun createRequest(): ReceivedSugarRequest = ReceivedSugarRequest()

    override fun createItemViewModel(
        position: Int,
        model: SugarModel
    ): io.reactivex.Observable<com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel<out com.adgvcxz.IModel>> = just(model.toViewModel())

    override fun getNoDataTextRes(): Int = R.string.the_one_who_sent_you_sugars_will_be_displayed_here

    override fun getNoDataImageRes(): Int = R.mipmap.ic_sugar_no_data
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Loaded items are required because the first row supplies the id, so if the page becomes
        // visible before loading, nothing is sent.
        if (isVisibleToUser && hasUpdate.not()
            && viewModel.recyclerViewModel.currentModel().items.isNotEmpty()
        ) {
            val item =
                viewModel.recyclerViewModel.currentModel().items.first() as ItemSugarViewModel
            val itemModel = item.currentModel()
            UpdateSugarUnread(itemModel.sugarId, "1")
                .request()
                .catchError()
                .doOnComplete {
                    hasUpdate = true
                    UnreadHelper.clearSugar()
                    // The cast requires the fragment to be hosted by SugarActivity, where tab
                    // index 1 is the received tab.
                    val activity = requireActivity() as SugarActivity
                    activity.findViewById<TabLayout>(ViewIds.tabs).getTabAt(1)?.removeBadge()
                }.subscribe()
                .addTo(disposables)

        }
    }
}

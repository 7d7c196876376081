/*
 * Lists talks from a paged request, with one fixed reward row ahead of them. When a view is
 * picked, rows are told apart by their view model type. Answer events from elsewhere are merged
 * into the list's own events as refreshes.
 */
package com.ixbeno.ui.talks

import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.Refresh
import com.ixbeno.content.request.GetTalkList
import com.ixbeno.items.talks.ItemTalkModel
import com.ixbeno.items.talks.ItemTalkRewardView
import com.ixbeno.items.talks.ItemTalkRewardViewModel
import com.ixbeno.items.talks.ItemTalkView
import com.ixbeno.items.talks.ItemTalkViewModel
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.utils.DeleteAnswerSuccess
import com.ixbeno.utils.SubmitAnswerSuccess
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.toObservable
import io.reactivex.Observable

/** The talks page of the moments tab: the reward row, then the talks; a talk opens its answers. */
class TalksFragment : BaseListFragment<ItemTalkModel>() {

    /**
     * Created once per fragment, so every load reuses the same reward row instance.
     */
    private val rewardRow = ItemTalkRewardViewModel()

    override fun createRequest(): BaseRequest2<ItemTalkModel> = BaseListRequest(GetTalkList())

    /**
     * Supplies the rows that come before the requested talks: just the reward row.
     */
    override fun loadInitialData(): Observable<out RecyclerItemViewModel<out IModel>> = rewardRow.just()

    /**
     * Each talk gets its own view model; the position is not used.
     */
    override fun createItemViewModel(position: Int, model: ItemTalkModel): Observable<RecyclerItemViewModel<out IModel>> =
        Observable.just(ItemTalkViewModel(model))

    /**
     * Any row that is not the reward row is a talk.
     */
    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> =
        if (viewModel is ItemTalkRewardViewModel) ItemTalkRewardView() else ItemTalkView()

    /** A new or deleted answer changes a talk's count and whether it was answered. */
    override fun transformEvent(event: Observable<IEvent>): Observable<IEvent> = Observable.merge(event,
        SubmitAnswerSuccess::class.java.toObservable().map { Refresh },
        DeleteAnswerSuccess::class.java.toObservable().map { Refresh })
}

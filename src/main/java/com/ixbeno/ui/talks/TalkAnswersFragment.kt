package com.ixbeno.ui.talks

import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.Refresh
import com.ixbeno.content.request.GetAnswerList
import com.ixbeno.items.talks.ItemAnswerModel
import com.ixbeno.items.talks.ItemAnswerView
import com.ixbeno.items.talks.ItemAnswerViewModel
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.utils.DeleteAnswerSuccess
import com.ixbeno.utils.LikeAnswerSuccess
import com.ixbeno.utils.SubmitAnswerSuccess
import com.torririx.base.util.ex.toObservable
import io.reactivex.Observable

/**
 * One answer tab of a talk. Arguments: data the talk id, data1 the order ("2" hot, "1" new),
 * data2 the question and data3 the answer count, which the detail screen shows.
 */
class TalkAnswersFragment : BaseListFragment<ItemAnswerModel>() {

    private val talkId by lazy { arguments?.getString("data").orEmpty() }

    override fun createRequest(): BaseRequest2<ItemAnswerModel> =
        BaseListRequest(GetAnswerList(talkId, arguments?.getString("data1") ?: "1"))

    override fun createItemViewModel(position: Int, model: ItemAnswerModel): Observable<RecyclerItemViewModel<out IModel>> =
        Observable.just(ItemAnswerViewModel(model))

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> =
        ItemAnswerView(arguments?.getString("data2").orEmpty(), arguments?.getString("data3").orEmpty(), talkId)

    /** Answers sent, deleted or liked (in the detail screen) reload the tab. */
    override fun transformEvent(event: Observable<IEvent>): Observable<IEvent> = Observable.merge(event,
        SubmitAnswerSuccess::class.java.toObservable().filter { it.topicId == talkId }.map { Refresh },
        DeleteAnswerSuccess::class.java.toObservable().filter { it.id == talkId }.map { Refresh },
        LikeAnswerSuccess::class.java.toObservable().map { Refresh })
}

/*
 * Supplies a list of topics loaded through TopicsRequest. Each Topic becomes an ItemTopicViewModel
 * drawn by ItemTopicView. A RefreshHotMoments event anywhere in the app turns into a Refresh event
 * for this list.
 */
package com.ixbeno.items.moments

import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.Refresh
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.toObservable
import com.ixbeno.content.response.Topic
import com.ixbeno.items.base.BaseItemRecyclerViewModel
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.network.request.TopicsRequest
import com.ixbeno.ui.base.BaseRequestListViewModel
import com.ixbeno.utils.RefreshHotMoments
import io.reactivex.Observable

class ItemMomentsTopicViewModel : BaseItemRecyclerViewModel<Topic, IModel>() {

    private val request = TopicsRequest()

    override val recyclerViewModel: BaseRequestListViewModel<BaseRequest2<Topic>, Topic> =
            object : BaseRequestListViewModel<BaseRequest2<Topic>, Topic>(request) {

                override fun transformEvent(event: Observable<IEvent>): Observable<IEvent> {
                    // User events and bus-driven Refresh events feed into one stream.
                    return Observable.merge(event, RefreshHotMoments::class.java.toObservable().map { Refresh })
                }

                override fun request(refresh: Boolean): Observable<IMutation> {
                    // Whenever the request subscription is disposed, the inherited forceRefresh
                    // flag is set to true.
                    return super.request(refresh).doOnDispose { forceRefresh = true }
                }

                override fun toItemViewModel(position: Int, model: Topic): Observable<RecyclerItemViewModel<out IModel>> {
                    return ItemTopicViewModel(model).just()
                }
            }

    /**
     * An empty model, since this container keeps no state of its own.
     */
    override val initModel: IModel = object : IModel {}

    /**
     * Every item gets a new ItemTopicView, whatever the item is.
     */
    override fun generateItemView(item: RecyclerItemViewModel<out IModel>): IView<*, *> {
        return ItemTopicView()
    }
}

package com.ixbeno.ui.base

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.network.base.BaseRequest2
import io.reactivex.Observable

/**
 * A list screen over a request: each item the request answers becomes a row
 * (createItemViewModel) shown by its item view (createItemView).
 */
abstract class BaseRequestListActivity<M> : BaseListActivity<BaseRequestListViewModel<BaseRequest2<M>, M>>() {

    abstract fun createRequest(): BaseRequest2<M>

    abstract fun createItemViewModel(position: Int, model: M): Observable<RecyclerItemViewModel<out IModel>>

    abstract fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *>

    override fun generateItemView(item: RecyclerItemViewModel<*>): IView<*, *> = createItemView(item)

    override fun createRecyclerViewModel(): BaseRequestListViewModel<BaseRequest2<M>, M> =
        object : BaseRequestListViewModel<BaseRequest2<M>, M>(createRequest()) {
            override fun toItemViewModel(index: Int, item: M) = createItemViewModel(index, item)
        }
}

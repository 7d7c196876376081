package com.ixbeno.ui.find

import android.view.View
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.ui.base.BaseListFragment
import io.reactivex.Observable

/**
 * A list page of the find tab: a request's items, each made into rows by [transform] (a user may
 * bring more rows than one, such as a push card or an ad).
 */
abstract class FindRecyclerViewModel<M> : BaseListFragment<M>() {

    /** The rows shown now. */
    val items: List<RecyclerItemViewModel<out IModel>> get() = recyclerViewModel.currentModel().items

    val listViewModel get() = recyclerViewModel

    abstract fun transform(position: Int, model: M): Observable<out RecyclerItemViewModel<out IModel>>

    /** Changes the list's mutations once its own are made. */
    open fun afterTransformMutation(mutation: Observable<IMutation>): Observable<IMutation> = mutation

    /** More events for the list (a bus event that reloads it). */
    open fun mergeEvents(event: Observable<IEvent>): Observable<IEvent> = event

    open fun View.initBinding(adapter: RecyclerAdapter) {}

    final override fun createItemViewModel(position: Int, model: M): Observable<RecyclerItemViewModel<out IModel>> =
        transform(position, model).map { it }

    final override fun transformMutation(mutation: Observable<IMutation>) = afterTransformMutation(mutation)

    final override fun transformEvent(event: Observable<IEvent>) = mergeEvents(event)

    override fun initBinding(layout: View) = layout.initBinding(recyclerView.adapter as RecyclerAdapter)
}

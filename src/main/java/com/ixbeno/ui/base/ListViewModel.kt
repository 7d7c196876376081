package com.ixbeno.ui.base

import com.adgvcxz.AFViewModel
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.RecyclerModel
import com.adgvcxz.recyclerviewmodel.RecyclerViewModel
import io.reactivex.Observable

/**
 * A list screen's view model: the rows are [recyclerViewModel]'s; the ListState follows them
 * (empty once a load ended with no row, loading while the first rows come, failed).
 */
abstract class ListViewModel<T : RecyclerViewModel> : AFViewModel<ListState>() {

    abstract val recyclerViewModel: T

    override val initModel = ListState()

    private class ListChanged(val list: RecyclerModel) : IMutation

    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> =
        Observable.merge(mutation, recyclerViewModel.model.map { ListChanged(it) })

    override fun reduce(model: ListState, mutation: IMutation): ListState {
        if (mutation is ListChanged) {
            val list = mutation.list
            model.isLoading = list.isRefresh && list.items.isEmpty()
            model.isError = list.isError && list.items.isEmpty()
            model.isEmpty = !list.isRefresh && !list.isError && list.items.isEmpty()
        }
        return model
    }
}

package com.ixbeno.items.base

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.ui.base.BaseRequestListViewModel

/**
 * A row that holds a list of its own (e.g. the topics strip of the moments list): its rows are
 * [recyclerViewModel]'s, each shown by [generateItemView]. [forceRefresh] tells the row's view to
 * load the list when it is bound: at first, and after a load was cut off.
 */
abstract class BaseItemRecyclerViewModel<T, M : IModel> : RecyclerItemViewModel<M>() {

    abstract val recyclerViewModel: BaseRequestListViewModel<*, T>

    abstract fun generateItemView(item: RecyclerItemViewModel<out IModel>): IView<*, *>

    var forceRefresh = true
}

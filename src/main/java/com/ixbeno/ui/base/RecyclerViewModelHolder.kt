/*
 * Builds the RecyclerViewModel by calling the owning activity's createRecyclerViewModel at
 * construction.
 */
package com.ixbeno.ui.base

import com.adgvcxz.recyclerviewmodel.RecyclerViewModel

class RecyclerViewModelHolder<T : RecyclerViewModel>(
    activity: BaseListActivity<T>
) : ListViewModel<T>() {

  override val recyclerViewModel: T = activity.createRecyclerViewModel()

}

package com.ixbeno.ui.base

import com.adgvcxz.recyclerviewmodel.RecyclerViewModel as l

class RecyclerViewModelHolder<T : l>(
    activity: BaseListActivity<T>
) : ListViewModel<T>() {

  /**
   * Created once per holder, by the activity's own factory method.
   */
  override val recyclerViewModel: T = activity.createRecyclerViewModel()

}

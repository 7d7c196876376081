package com.ixbeno.items.common

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel

/** The header row of the location list; it holds no data. */
class LbsLocationHeaderModel : RecyclerItemViewModel<LbsLocationHeaderModel.Model>() {
    object Model : IModel

    override val initModel = Model
}

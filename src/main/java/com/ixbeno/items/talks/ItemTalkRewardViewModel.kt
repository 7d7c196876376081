package com.ixbeno.items.talks

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel

/** The row above the talks that tells about the coins an answer earns. */
class ItemTalkRewardViewModel : RecyclerItemViewModel<ItemTalkRewardViewModel.Model>() {
    class Model : IModel

    override val initModel = Model()
}

package com.ixbeno.items.common

import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel as RecyclerViewModel

class ItemSimpleUserViewModel(initModel: ItemSimpleUserModel) : RecyclerViewModel<ItemSimpleUserModel>() {
    /**
     * The constructor model becomes the row's starting state.
     */
    override val initModel: ItemSimpleUserModel = initModel
}

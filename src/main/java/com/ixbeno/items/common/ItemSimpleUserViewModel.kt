/*
 * Wraps an ItemSimpleUserModel as a list item view model, exposing it as initModel.
 */
package com.ixbeno.items.common

import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel

class ItemSimpleUserViewModel(initModel: ItemSimpleUserModel) : RecyclerItemViewModel<ItemSimpleUserModel>() {
    override val initModel: ItemSimpleUserModel = initModel
}

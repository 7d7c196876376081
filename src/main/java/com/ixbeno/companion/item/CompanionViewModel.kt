package com.ixbeno.companion.item

import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel

/**
 * initModel always returns the model given at construction.
 */
class CompanionViewModel(override val initModel: ItemCompanionModel) : RecyclerItemViewModel<ItemCompanionModel>() {
}

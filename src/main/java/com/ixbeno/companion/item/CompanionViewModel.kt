package com.ixbeno.companion.item

import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel as h_2

/**
 * initModel always returns the model given at construction.
 */
class CompanionViewModel(override val initModel: ItemCompanionModel) : h_2<ItemCompanionModel>() {
}

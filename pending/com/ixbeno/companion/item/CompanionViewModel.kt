package com.ixbeno.companion.item

import com.adgvcxz.recyclerviewmodel.h_2

/**
 * i() always returns the model given at construction.
 */
class CompanionViewModel(private val initModel: ItemCompanionModel) : h_2<ItemCompanionModel>() {
    override fun i(): ItemCompanionModel = initModel
}

package com.ixbeno.items.sugar

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel

/** A row of the sugar lists: who sent or got which sugar. */
data class ItemSugarModel(val sugarId: String, val userId: String, val username: String, val avatar: String, val subject: String) : IModel

class ItemSugarViewModel(override val initModel: ItemSugarModel) : RecyclerItemViewModel<ItemSugarModel>()

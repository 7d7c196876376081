package com.torririx.base.item

import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel

/** The view model of a one-text row (BaseItemTextView). */
open class ItemViewModel(value: String) : RecyclerItemViewModel<ItemTextModel>() {
    override val initModel = ItemTextModel(value)
}

package com.ixbeno.items.find.filter

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.response.HotCountry
import com.sudy.cougar.R

/** A filter row of the find lists. */
class FilterItemModel : RecyclerItemViewModel<FilterItemModel.Filter>() {
    class Filter : IModel

    override val initModel = Filter()
}

class FilterItemView : IDefaultView<FilterItemModel> {
    override val layoutId = R.layout.item_find_filter
}

/** A hot city of the filter screen; [selected] marks the filter's own city. */
class ItemFilterLocationModel(val address: String, val selected: Boolean) : IModel

class ItemFilterLocationViewModel(city: HotCountry, selected: Boolean) : RecyclerItemViewModel<ItemFilterLocationModel>() {
    override val initModel = ItemFilterLocationModel(city.city_name, selected)
}

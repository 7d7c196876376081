package com.ixbeno.items.popularity

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.response.PopularityItem

/** One popularity row: its [type] picks what it shows and does. */
class ItemPopularityModel(val type: String, val score: String, val isComplete: Boolean) : IModel

class ItemPopularityViewModel(item: PopularityItem) : RecyclerItemViewModel<ItemPopularityModel>() {
    override val initModel = ItemPopularityModel(item.type, item.score, item.is_complete == "1")
}

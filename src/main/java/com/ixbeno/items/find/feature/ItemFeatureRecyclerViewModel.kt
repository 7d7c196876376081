package com.ixbeno.items.find.feature

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.sudy.cougar.R

/** The row on top of the hot list (alone when the list has no user). */
class ItemFeatureRecyclerViewModel : RecyclerItemViewModel<ItemFeatureRecyclerViewModel.FeatureModel>() {
    class FeatureModel : IModel

    override val initModel = FeatureModel()
}

class ItemFeatureView : IDefaultView<ItemFeatureRecyclerViewModel> {
    override val layoutId = R.layout.item_find_feature
}

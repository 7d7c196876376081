package com.ixbeno.items.find

import android.view.View
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.response.AdModel
import com.torririx.base.util.ex.ResourceUtils

/** An ad row: its image, the page it links to, and the height its image takes. */
class ItemAdModel(ad: AdModel) : IModel {
    val image = ad.ad_image
    val link = ad.ad_link
    val height = ResourceUtils.dpToPx(120).toInt()
}

class ItemAdViewModel(ad: AdModel) : RecyclerItemViewModel<ItemAdModel>() {
    override val initModel = ItemAdModel(ad)
}

/** Loads the ad's image. */
class AdImageBinder(private val view: View) : (ItemAdModel) -> Unit {
    override fun invoke(model: ItemAdModel) = AdImageBinderCallback(view)(model.image)
}

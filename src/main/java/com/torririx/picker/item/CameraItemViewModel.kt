package com.torririx.picker.item

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel

/** The camera cell has no state of its own. */
object CameraItemData : IModel

/** The grid's first cell, which takes a photo. */
class CameraItemViewModel : RecyclerItemViewModel<CameraItemData>() {
    override val initModel = CameraItemData
}

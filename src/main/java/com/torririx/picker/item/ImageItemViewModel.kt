/*
 * Backs one image cell of the picker grid. The model starts checked when its URI is already among
 * the selected images. CheckedEvents posted on PickerRxBus for the same URI are merged into the
 * mutation stream, and reduce copies their checked flag onto the model.
 */
package com.torririx.picker.item

import android.net.Uri
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.picker.CheckedEvent
import com.torririx.picker.PickerRxBus
import com.torririx.picker.ImagePicker
import io.reactivex.Observable

class ImageItemViewModel(path: Uri) : RecyclerItemViewModel<ImageItemData>() {

    /**
     * A single instance is built at construction; initModel returns it, and reduce mutates it in
     * place and returns it.
     */
    private val data = ImageItemData(path, ImagePicker.selectedImages.any { it.first == path } )

    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> {
        // currentModel() is read for each event, so the filter compares against the current path.
        val checked = PickerRxBus.toObservable(CheckedEvent::class.java).filter { it.uri == currentModel().path }
        return Observable.merge(checked, mutation)
    }

    override val initModel: ImageItemData get() {
        return data
    }

    override fun reduce(model: ImageItemData, mutation: IMutation): ImageItemData {
        if (mutation is CheckedEvent) {
            model.checked = mutation.checked
        }
        super.reduce(model, mutation)
        return model
    }
}

/** One image of the grid and whether it is selected. */
class ImageItemData(val path: Uri, var checked: Boolean) : IModel

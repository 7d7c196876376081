package com.torririx.picker.item

import android.net.Uri
import com.adgvcxz.i_2
import com.adgvcxz.recyclerviewmodel.h_2
import com.torririx.picker.CheckedEvent
import com.torririx.picker.EventBus
import com.torririx.picker.ImagePicker
import io.reactivex.Observable

class ImageItemViewModel(path: Uri) : h_2<ImageItemData>() {

    /**
     * The checked state is read from the selection only once, here. Later changes reach this item
     * only through CheckedEvent.
     */
    private val model = ImageItemData(path, ImagePicker.getSelectedImages().any { it.first == path } )

    override fun f(mutation: Observable<i_2>): Observable<i_2> {
        // Only CheckedEvent is taken from the bus, with a predicate on this item's uri, and it is
        // merged with the item's own mutations.
        val checked = EventBus.toObservable(CheckedEvent::class.java).H { it.uri == h().path }
        return Observable.merge(checked, mutation)
    }

    override fun i(): ImageItemData {
        return model
    }

    override fun d(model: ImageItemData, mutation: i_2): ImageItemData {
        // The same ImageItemData instance is changed in place and returned, so i() and every later
        // state share one object.
        if (mutation is CheckedEvent) {
            model.checked = mutation.checked
        }
        super.d(model, mutation)
        return model
    }
}

/*
 * Holds the preview screen's state, the shown index, whether that image is selected and the
 * selection size, and updates it from page selections and bus CheckedEvents.
 */
package com.torririx.picker

import android.net.Uri

import com.adgvcxz.AFViewModel

import io.reactivex.Observable

class PreviewViewModel(paths: List<Uri>, index: Int) : AFViewModel<PreviewState>() {

    /**
     * Computed once from ImagePicker's selection; index must lie within paths or construction
     * throws.
     */
    private val state = PreviewState(paths, ImagePicker.selectedImages.size, index, ImagePicker.selectedImages.any { it.first == paths[index] })

    /**
     * A page selection emits two mutations in order, the recomputed checked flag and then the
     * event itself, so reduce sets checked before index.
     */
    override fun mutate(event: com.adgvcxz.IEvent): Observable<com.adgvcxz.IMutation> {
        return when(event) {
            is PageSelectedEvent -> Observable.just(CheckStateMutation(ImagePicker.selectedImages.any { it.first == currentModel().paths[event.index] }), event)
            else -> super.mutate(event)
        }
    }

    /**
     * Merging in bus CheckedEvents lets selection changes made anywhere reach reduce.
     */
    override fun transformMutation(mutation: Observable<com.adgvcxz.IMutation>): Observable<com.adgvcxz.IMutation> {
        return Observable.merge(mutation, PickerRxBus.toObservable(CheckedEvent::class.java))
    }

    override val initModel: PreviewState get() = state

    override fun reduce(model: PreviewState, mutation: com.adgvcxz.IMutation): PreviewState {
        when (mutation) {
            is CheckStateMutation -> model.checked = mutation.checked
            is PageSelectedEvent -> model.index = mutation.index
            is CheckedEvent -> {
                model.selectedCount = ImagePicker.selectedImages.size
                model.checked = mutation.checked
            }
        }
        super.reduce(model, mutation)
        return model
    }
}

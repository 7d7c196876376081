package com.torririx.picker

import android.net.Uri

import com.adgvcxz.AFViewModel

import io.reactivex.Observable

class PreviewViewModel(paths: List<Uri>, index: Int) : AFViewModel<PreviewState>() {

    /**
     * paths[index] throws if index is out of range, including when paths is empty. The initial
     * checked flag reflects the current selection.
     */
    private val state = PreviewState(paths, ImagePicker.instance.getSelectedImages().size, index, ImagePicker.instance.getSelectedImages().contains(paths[index]))

    override fun c(event: com.adgvcxz.f_2): Observable<com.adgvcxz.i_2> {
        return when(event) {
            is PageSelectedEvent -> Observable.just(CheckStateMutation(ImagePicker.instance.getSelectedImages().contains(h().paths[event.index])), event)
            else -> super.c(event)
        }
    }

    override fun f(mutation: Observable<com.adgvcxz.i_2>): Observable<com.adgvcxz.i_2> {
        // Selection changes published on the bus are merged into the mutation stream.
        return Observable.merge(mutation, PickerRxBus.toObservable(CheckedEvent::class.java))
    }

    override fun i(): PreviewState = state

    /**
     * Updates the given state in place and returns the same instance.
     */
    override fun d(model: PreviewState, mutation: com.adgvcxz.i_2): PreviewState {
        when (mutation) {
            is CheckStateMutation -> model.checked = mutation.checked
            is PageSelectedEvent -> model.index = mutation.index
            is CheckedEvent -> {
                // The count is read again from the picker, not adjusted by one.
                model.selectedCount = ImagePicker.instance.getSelectedImages().size
                model.checked = mutation.checked
            }
        }
        super.d(model, mutation)
        return model
    }
}

/*
 * Receives the copied files, ends the loading state, passes them to resultCallback and then to the
 * bus, and finally drops the callback and clears the selection.
 */
package com.torririx.picker

import com.torririx.base.util.LoadingEvent
import io.reactivex.functions.Consumer
import java.io.File

internal object SelectionResultConsumer : Consumer<List<File>> {
    override fun accept(files: List<File>) {
        PickerRxBus.post(LoadingEvent(false))
        ImagePicker.resultCallback?.invoke(files)
        PickerRxBus.post(FilesReadyEvent(files))

        ImagePicker.resultCallback = null
        ImagePicker.clear()
    }
}

/*
 * Ignores the incoming event and copies each selected Uri, in selection order, into a temp cache
 * file via ImagePicker.file; one failed copy fails the whole list.
 */
package com.torririx.picker

import com.torririx.base.util.LoadingEvent
import io.reactivex.functions.Function
import java.io.File

internal object SelectedFilesMapper : Function<LoadingEvent, List<File>> {
    override fun apply(it: LoadingEvent): List<File> {
        return ImagePicker.selectedImages.map { ImagePicker.file(it.first) }
    }
}

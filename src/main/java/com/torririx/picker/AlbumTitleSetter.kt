/*
 * Shows the name of the album at the given index in the album view; negative indexes are ignored.
 */
package com.torririx.picker

import kotlinx.android.synthetic.main.activity_image_picker.*

internal class AlbumTitleSetter(private val activity: ImagePickerActivity) : (Int) -> Unit {
    override fun invoke(current: Int) {
        if (current >= 0) {
            activity.album.text = activity.pickerState.currentModel().albums[current].name
        }
    }
}

/*
 * Posts the picker's selection on click, doing nothing while no image is selected.
 */
package com.torririx.picker

import android.view.View

internal object ApplyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (ImagePicker.selectedImages.isNotEmpty()) {
            ImagePicker.post()
        }
    }
}

/*
 * Restyles the apply button from a selected count: zero or fewer disables it with the default text
 * and accent color, and otherwise it enables it with the count formatted into its label and the
 * tint color.
 */
package com.torririx.picker

import com.sudy.cougar.R
import kotlinx.android.synthetic.main.activity_image_picker.*

internal class ApplyButtonUpdater(private val activity: ImagePickerActivity) : (Int) -> Unit {
    override fun invoke(selectedCount: Int) {
        if (selectedCount <= 0) {
            activity.apply.setText(R.string.button_apply_default)
            activity.apply.isEnabled = false
            activity.apply.setTextColor(ImagePicker.accentColor)
        } else {
            activity.apply.text =
                String.format(activity.getString(R.string.button_apply),
                    selectedCount)
            activity.apply.isEnabled = true
            activity.apply.setTextColor(ImagePicker.tintColor)
        }
    }
}

/*
 * Pushes a checked flag onto the preview screen's check box each time it is invoked.
 */
package com.torririx.picker

import androidx.appcompat.widget.AppCompatCheckBox

class CheckBoxBinding(private val activity: ImagePreviewActivity) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        activity.findViewById<AppCompatCheckBox>(IdRes.checkBox).isChecked = checked
    }
}

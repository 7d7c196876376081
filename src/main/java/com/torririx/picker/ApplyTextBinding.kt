/*
 * Renders the preview screen's apply button from a selected count: zero or less resets the label,
 * disables it and uses the accent color, while a positive count is formatted into the label,
 * enabling it with the tint color.
 */
package com.torririx.picker

import android.widget.TextView

class ApplyTextBinding(private val activity: ImagePreviewActivity) : (Int) -> Unit {
    override fun invoke(selectedCount: Int) {
        if (selectedCount <= 0) {
            activity.findViewById<TextView>(IdRes.apply).setText(StringRes.button_apply_default)
            activity.findViewById<TextView>(IdRes.apply).isEnabled = false
            activity.findViewById<TextView>(IdRes.apply).setTextColor(ImagePicker.accentColor)
        } else {
            activity.findViewById<TextView>(IdRes.apply).text = (String.format(activity.getString(StringRes.button_apply), selectedCount))
            activity.findViewById<TextView>(IdRes.apply).isEnabled = true
            activity.findViewById<TextView>(IdRes.apply).setTextColor(ImagePicker.tintColor)
        }
    }
}

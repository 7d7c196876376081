/*
 * Creates the camera cell of the picker grid. When the row view is created, it tints the
 * TextView's top compound drawable (index 1 of left, top, right, bottom) and its text with
 * ImagePicker.iconColor, and paints the background with bottomBarColor. It then leaves holder
 * creation to the default implementation.
 */
package com.torririx.picker.item

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.picker.IdRes
import com.torririx.picker.ImagePicker
import com.torririx.picker.PickerLayouts

class CameraItemView : IDefaultView<CameraItemViewModel> {

    override val layoutId = PickerLayouts.item_picker_camera

    override fun initView(view: View, parent: ViewGroup): ItemViewHolder {
        (view.findViewById(IdRes.camera) as TextView).compoundDrawables[1]
                .setColorFilter(ImagePicker.iconColor, PorterDuff.Mode.SRC_IN)
        view.setBackgroundColor(ImagePicker.bottomBarColor)
        (view.findViewById(IdRes.camera) as TextView).setTextColor(ImagePicker.iconColor)
        return super.initView(view, parent)
    }

}

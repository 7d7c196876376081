/*
 * Binds an image grid cell to its ImageItemViewModel. A change of path loads the image at 256 by
 * 256, and a change of checked sets the checkbox, with both subscriptions tied to the holder's
 * disposables. A tap on the checkbox area does not set the checkbox directly. Instead it toggles
 * the URI in ImagePicker's selection, and the checkbox follows the model's checked value.
 */
package com.torririx.picker.item

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.picker.IdRes
import com.torririx.picker.ImagePicker
import com.ixbeno.widgets.InterceptRelativeLayout
import com.torririx.picker.PickerLayouts
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.toBind

class ItemImageView : IDefaultView<ImageItemViewModel> {

    override val layoutId = PickerLayouts.item_picker_image

    override fun initView(view: View, parent: ViewGroup): ItemViewHolder {
        val checkBoxLayout = view.findViewById<InterceptRelativeLayout>(IdRes.checkBoxLayout)
        // Visibility is fixed when the row view is created, so rows already created keep it if
        // ImagePicker.multiSelectEnabled later changes.
        checkBoxLayout.visibility = if (ImagePicker.multiSelectEnabled) View.VISIBLE else View.GONE
        return super.initView(view, parent)
    }

    override fun bind(viewHolder: ItemViewHolder, viewModel: ImageItemViewModel, i: Int) {
        val itemView = viewHolder.itemView
        viewModel.toBind(viewHolder.disposables) {
            add({ path }, { ImagePicker.loadImage(itemView.findViewById(IdRes.image) as ImageView, this, 256, 256) })
            add({ checked }, { (itemView.findViewById(IdRes.checkBox) as AppCompatCheckBox).isChecked = this })
        }

        (itemView.findViewById(IdRes.checkBoxLayout) as InterceptRelativeLayout).setOnClickListener {
            ImagePicker.selectedImages.let {
                val uri = viewModel.currentModel().path
                // Selection is matched by URI against the first element of each selected pair; a
                // match removes the URI, otherwise the URI is added.
                if (it.any { it.first == uri }) {
                    ImagePicker.remove(uri)
                } else {
                    ImagePicker.addImage(uri)
                }
            }
        }
    }
}

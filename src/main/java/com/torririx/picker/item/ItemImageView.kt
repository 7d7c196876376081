package com.torririx.picker.item

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import com.adgvcxz.a
import com.adgvcxz.b
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.c_2
import com.torririx.picker.IdRes
import com.torririx.picker.ImagePicker
import com.torririx.picker.InterceptRelativeLayout
import com.torririx.picker.PickerLayouts

class ItemImageView : c_2<ImageItemViewModel> {

    private val layoutId = PickerLayouts.item_picker_image

    override fun b(view: View, parent: ViewGroup): ItemViewHolder {
        val checkBoxLayout = view.findViewById<InterceptRelativeLayout>(IdRes.checkBoxLayout)
        // Visibility is fixed when the row view is created, so rows already created keep it if
        // ImagePicker.isMultiSelect() later changes.
        checkBoxLayout.visibility = if (ImagePicker.isMultiSelect()) View.GONE else View.VISIBLE
        return super.b(view, parent)
    }

    override fun c(): Int = layoutId

    override fun a(viewHolder: ItemViewHolder, viewModel: ImageItemViewModel, i: Int) {
        val itemView = viewHolder.itemView
        viewModel.a {
            m {
                h { it.path }
                a { uri: Uri -> ImagePicker.loadImage(itemView.findViewById(IdRes.image) as ImageView, uri, 256, 256) }
            }
            m {
                h { it.checked }
                a { isCheck: Boolean -> (itemView.findViewById(IdRes.checkBox) as AppCompatCheckBox).isChecked = isCheck }
            }
        }.b(viewHolder.a())

        (itemView.findViewById(IdRes.checkBoxLayout) as InterceptRelativeLayout).setOnClickListener {
            // The listener is replaced on every bind, so a recycled row toggles the uri of the
            // model it was last bound to.
            ImagePicker.getSelectedImages().let {
                val uri = viewModel.h().path
                // The toggle is decided by matching the uri against each selected entry's first
                // element, not by the checkbox's own state.
                if (it.any { it.first == uri }) {
                    ImagePicker.removeImage(uri)
                } else {
                    ImagePicker.addImage(uri)
                }
            }
        }
    }
}

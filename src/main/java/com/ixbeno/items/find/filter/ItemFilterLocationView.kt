/*
 * Shows a hot city of the filter screen as one text row and marks the filter's own city as
 * selected.
 */
package com.ixbeno.items.find.filter

import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.sudy.cougar.R

class ItemFilterLocationView : IDefaultView<ItemFilterLocationViewModel> {
    override val layoutId = R.layout.item_filter_location

    /**
     * The layout's root must itself be a TextView, or this cast throws.
     */
    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemFilterLocationViewModel, position: Int) {
        (viewHolder.itemView as TextView).text = viewModel.currentModel().address
        // Set on every bind, so a reused row does not keep the selection of the city it showed
        // before.
        viewHolder.itemView.isSelected = viewModel.currentModel().selected
    }
}

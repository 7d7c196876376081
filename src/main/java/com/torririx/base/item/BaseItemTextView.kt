package com.torririx.base.item

import com.adgvcxz.addTo
import com.adgvcxz.toBuilder
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView

/**
 * The layout passed in must contain a TextView with id value, which ValueTextBinder fills.
 */
open class BaseItemTextView<V : ItemViewModel>(override val layoutId: Int) : IDefaultView<V> {

    override fun bind(viewHolder: ItemViewHolder, viewModel: V, position: Int) {
        // bind the value text and release the binding with the view holder
        viewModel.toBuilder { section<String> { item(ValueTextBinder(viewHolder)) } }.addTo(viewHolder.disposables)
    }
}

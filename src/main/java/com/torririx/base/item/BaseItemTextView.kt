package com.torririx.base.item

import com.adgvcxz.k
import com.adgvcxz.m
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView as c_2

/**
 * The layout passed in must contain a TextView with id value, which ValueTextBinder fills.
 */
open class BaseItemTextView<V : ItemViewModel>(private val layoutId: Int) : c_2<V> {

    override val layoutId: Int get() {
        return layoutId
    }

    override fun bind(viewHolder: ItemViewHolder, viewModel: V, position: Int) {
        // bind the value text and release the binding with the view holder
        k.b(m.a(viewModel, ValueTextBinder(viewHolder)), viewHolder.disposables)
    }
}

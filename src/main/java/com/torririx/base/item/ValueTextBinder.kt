package com.torririx.base.item

import android.widget.TextView
import com.adgvcxz.n
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.torririx.base.R

/**
 * Each update looks up the TextView with id value, so the item layout must have one.
 */
internal class ValueTextBinder(private val viewHolder: ItemViewHolder) : (n.a<ItemTextModel, String, String>) -> Unit {
    override fun invoke(binder: n.a<ItemTextModel, String, String>) {
        binder.h { it.value }
        binder.a { viewHolder.itemView.findViewById<TextView>(R.id.value).text = it }
    }
}

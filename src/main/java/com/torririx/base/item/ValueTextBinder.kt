/*
 * Sets up one section item binding that reads the model's value string and writes each emitted
 * string into the row's value TextView.
 */
package com.torririx.base.item

import android.widget.TextView
import com.adgvcxz.ViewModelSection.ViewModelItem
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.torririx.base.R

internal class ValueTextBinder(private val viewHolder: ItemViewHolder) : (ViewModelItem<ItemTextModel, String, String>) -> Unit {
    override fun invoke(binder: ViewModelItem<ItemTextModel, String, String>) {
        binder.value { value }
        binder.behavior { viewHolder.itemView.findViewById<TextView>(R.id.value).text = it }
    }
}

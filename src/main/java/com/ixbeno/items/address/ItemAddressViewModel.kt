package com.ixbeno.items.address

import android.widget.TextView
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.base.item.BaseItemTextView
import com.torririx.base.item.ItemViewModel
import com.sudy.cougar.R

/** A country, state or city of the address picker. */
class ItemAddressModel(val name: String) : IModel

class ItemAddressViewModel(name: String) : RecyclerItemViewModel<ItemAddressModel>() {
    override val initModel = ItemAddressModel(name)
}

class ItemAddressView : IDefaultView<ItemAddressViewModel> {

    override val layoutId = R.layout.item_address

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemAddressViewModel, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.name).text = viewModel.currentModel().name
    }
}

/** The letter above the names that start with it: a plain one-text row (ItemViewModel). */
class ItemLetterView : BaseItemTextView<ItemViewModel>(R.layout.item_letter)

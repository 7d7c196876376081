package com.ixbeno.items.sugar

import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.utils.ex.load
import com.sudy.cougar.R

/** A sugar row in the simple user row's layout: the user, and the sugar as the remark; a tap opens the profile. */
class ItemSugarView : IDefaultView<ItemSugarViewModel> {
    override val layoutId get() = R.layout.item_simple_user

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemSugarViewModel, position: Int) {
        val model = viewModel.currentModel()
        val itemView = viewHolder.itemView
        itemView.findViewById<TextView>(R.id.username).text = model.username
        itemView.findViewById<TextView>(R.id.remark).text = model.subject
        itemView.findViewById<ImageView>(R.id.avatar).load(model.avatar)
        itemView.setOnClickListener { UserProfileActivity.start(itemView.context, model.userId) }
    }
}

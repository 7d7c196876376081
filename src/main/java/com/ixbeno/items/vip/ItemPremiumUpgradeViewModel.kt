package com.ixbeno.items.vip

import android.widget.TextView
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.UserService
import com.ixbeno.utils.ClickUpgradePremium
import com.sudy.cougar.R
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.stringArray

/** The premium offer at the top of the premium screen: every privilege of the user's type. */
class ItemPremiumUpgradeModel(val privileges: List<String>) : IModel

class ItemPremiumUpgradeViewModel : RecyclerItemViewModel<ItemPremiumUpgradeModel>() {
    override val initModel = ItemPremiumUpgradeModel(
        (if (UserService.isTypeD()) R.array.daddy_premium_description_arr else R.array.baby_premium_description_arr).stringArray.toList()
    )
}

/** A tap asks the premium screen for the dialog with every plan. */
class ItemPremiumUpgradeView : IDefaultView<ItemPremiumUpgradeViewModel> {

    override val layoutId = R.layout.item_premium_upgrade

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemPremiumUpgradeViewModel, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.description).text = viewModel.currentModel().privileges.joinToString("\n")
        viewHolder.itemView.setOnClickListener { ClickUpgradePremium(showAll = true).post() }
    }
}

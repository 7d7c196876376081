package com.ixbeno.ui.vip

import com.adgvcxz.recyclerviewmodel.RecyclerModel
import com.adgvcxz.recyclerviewmodel.RecyclerViewModel
import com.ixbeno.items.vip.ItemControlSeePremiumViewModel
import com.ixbeno.items.vip.ItemPremiumUpgradeViewModel

/** The premium screen's rows, made once: the upgrade offer, then the privilege a member switches on. */
class PremiumRecyclerViewModel : RecyclerViewModel() {
    override val initModel = RecyclerModel(listOf(ItemPremiumUpgradeViewModel(), ItemControlSeePremiumViewModel()))
}

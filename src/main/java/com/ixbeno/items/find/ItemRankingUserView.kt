/*
 * Binds a ranking row in the item_fm_hotter layout: model values go to RankingUserBinder and
 * events to RankingUserClickBinder, both registered under the holder's disposables. super.bind
 * runs only after both are registered.
 */
package com.ixbeno.items.find

import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.toEventBind
import com.torririx.base.util.ex.bindModel
import com.sudy.cougar.R

class ItemRankingUserView : IDefaultView<RankingUserViewModel> {

    override val layoutId: Int = R.layout.item_fm_hotter

    override fun bind(holder: ItemViewHolder, viewModel: RankingUserViewModel, position: Int) {
        val itemView = holder.itemView

        viewModel.bindModel(holder.disposables, RankingUserBinder(itemView))

        viewModel.toEventBind(holder.disposables,RankingUserClickBinder(itemView,viewModel))

        super.bind(holder, viewModel, position)
    }
}

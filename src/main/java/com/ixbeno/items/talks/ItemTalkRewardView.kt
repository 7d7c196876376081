/*
 * Renders the talk reward row, whose only bound behaviour is a click on the rewardRule text. bind
 * subscribes that click into the view holder's disposables and opens RewardRuleActivity with the
 * row's context.
 */
package com.ixbeno.items.talks

import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.addEvents
import com.torririx.base.util.ex.toEventBind
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.talks.RewardRuleActivity

class ItemTalkRewardView : IDefaultView<ItemTalkRewardViewModel> {
    private val layoutRes: Int = R.layout.item_talk_reward

    override val layoutId: Int get() = layoutRes

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemTalkRewardViewModel, position: Int) {
        viewHolder.itemView.apply {
            // No state bindings are added for this row, only this single click.
            viewModel.toEventBind(viewHolder.disposables) {
                addEvents({ it.clicks() }, findViewById<TextView>(ViewIds.rewardRule) to {
                    RewardRuleActivity.newInstance(context)
                })
            }
        }
    }
}

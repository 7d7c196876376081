/*
 * Describes the withdraw list row: its layout and how a WithdrawViewModel's time, type and balance
 * fields are bound to that row's views. The subscriptions are tied to the view holder's
 * disposables.
 */
package com.ixbeno.items.withdraw

import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.toBind
import com.sudy.cougar.R

class ItemWithdrawView : IDefaultView<WithdrawViewModel> {

    private val layoutRes = R.layout.item_withdraw

    override val layoutId: Int get() = layoutRes

    override fun bind(viewHolder: ItemViewHolder, viewModel: WithdrawViewModel, position: Int) {
        val itemView = viewHolder.itemView
        // each model field is pushed into its own view whenever it changes
        viewModel.toBind(viewHolder.disposables) {
            add({ time }, BindDateLambda(itemView))
            // The number label is filled only from this type binding, which reads count when type
            // emits. No binding observes count on its own.
            add({ type }, BindTypeLambda(itemView, viewModel))
            add({ balance }, BindBalanceLambda(itemView))
        }
    }
}

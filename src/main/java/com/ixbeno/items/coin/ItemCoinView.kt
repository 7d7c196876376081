/*
 * Renders one purchasable coin pack row in a list. Values from the CoinListItem fill three
 * TextViews, and tapping the price view starts a coin purchase through PaymentHelper for the host
 * activity.
 */
package com.ixbeno.items.coin

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.toBind
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.pay.PaymentHelper

class ItemCoinView(val activity: AppCompatActivity) : IDefaultView<CoinListItem> {

    override fun bind(viewHolder: ItemViewHolder, viewModel: CoinListItem, position: Int) {
        super.bind(viewHolder, viewModel, position)
        val itemView = viewHolder.itemView
        // Registered against viewHolder.disposables, each add pairs a value read from the item
        // with a block that receives that value as this.
        viewModel.toBind(viewHolder.disposables) {
            add({ coins() }, { itemView.findViewById<TextView>(ViewIds.coin).text = this })
            add({ discount() }, { itemView.findViewById<TextView>(ViewIds.price).text = this })
            add({ price() }, {
                itemView.findViewById<TextView>(ViewIds.off).text = "$this "
                // An empty price hides the label; any other value, such as "20%", shows as "20% "
                // with the trailing space.
                itemView.findViewById<TextView>(ViewIds.off).visibility =
                    if (this != "") View.VISIBLE else View.GONE
            })
        }
        // Product id and coin count are read from currentModel() at tap time, not when the row is
        // bound.
        itemView.findViewById<TextView>(ViewIds.price).setOnClickListener {
            PaymentHelper.purchaseCoins(activity,
                    viewModel.currentModel().productId(), viewModel.currentModel().coins())
        }
    }

    override val layoutId get() = R.layout.include_coin_item
}

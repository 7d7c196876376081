/*
 * Renders one free-coin task row. Title, description and coin count go to TextViews, and the done
 * flag swaps the task image. A status of "1" reveals a strip of three day markers, coloured by how
 * many days are done. All updates are registered against the holder's disposables through toBind
 * and add, so each block runs with the item's current value as this.
 */
package com.ixbeno.items.coin

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.toBind
import com.sudy.cougar.R
import com.ixbeno.ViewIds

class ItemFreeCoinView() : IDefaultView<CoinTaskItem> {
    override val layoutId get() = R.layout.item_free_coins_task

    override fun bind(viewHolder: ItemViewHolder, viewModel: CoinTaskItem, position: Int) {
        super.bind(viewHolder, viewModel, position)
        val itemView = viewHolder.itemView
        // The markers are kept in order, and daysCompleted() indexes into this list, so it must
        // stay within 0..3 or days[index] throws.
        val days = listOf<View>(
            itemView.findViewById(ViewIds.day1),
            itemView.findViewById(ViewIds.day2),
            itemView.findViewById(ViewIds.day3)
        )
        viewModel.toBind(viewHolder.disposables) {
            add({ title() },
            { itemView.findViewById<TextView>(ViewIds.title).text = this })
            add({ description() },
            { itemView.findViewById<TextView>(ViewIds.description).text = this })
            add({ coinNumber() },
            { itemView.findViewById<TextView>(ViewIds.coinNumber).text = this })
            add({ status() },
            {
                val dayLayout = itemView.findViewById<LinearLayout>(ViewIds.daysLayout)
                // Status is compared as a string; any value other than "1" hides the whole day
                // strip.
                if (this == "1") {
                    dayLayout.visibility = View.VISIBLE
                    // No completed days: reset every day marker; otherwise mark the completed ones
                    if (viewModel.currentModel().daysCompleted() == 0) {
                        days.forEach { view ->
                            view.setBackgroundColor(ResourceUtils.getColor(R.color.c42))
                        }
                    } else {
                        // All markers are reset to c42 first because the holder is reused. For
                        // example, with 2 completed days, day1 and day2 then turn c41 and day3
                        // stays c42.
                        days.forEach { view ->
                            view.setBackgroundColor(ResourceUtils.getColor(R.color.c42))
                        }
                        for (index in 0 until viewModel.currentModel().daysCompleted()) {
                            days[index].setBackgroundColor(ResourceUtils.getColor(R.color.c41))
                        }
                    }
                } else {
                    dayLayout.visibility = View.GONE
                }
            })
            // Both branches set the coin number colour to c4; only the image differs between
            // finished and unfinished tasks.
            add({ done() }, {
                if (this) {
                    itemView.findViewById<ImageView>(ViewIds.image).setImageResource(R.mipmap.ic_earn_coin_task_done)
                    itemView.findViewById<TextView>(ViewIds.coinNumber).setTextColor(ResourceUtils.getColor(R.color.c4))
                } else {
                    itemView.findViewById<ImageView>(ViewIds.image).setImageResource(R.mipmap.ic_get_coin_image)
                    itemView.findViewById<TextView>(ViewIds.coinNumber).setTextColor(ResourceUtils.getColor(R.color.c4))
                }
            })
        }
    }
}

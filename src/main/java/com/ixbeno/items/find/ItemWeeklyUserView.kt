/*
 * Binds a weekly ranking row. The view model's state goes into the row through weeklyPartsBinder.
 * Taps on the richest and hottest avatars open that user's profile. Both bindings are added to the
 * holder's disposables.
 */
package com.ixbeno.items.find

import android.widget.ImageView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.addAction
import com.torririx.base.util.ex.bindModel
import com.jakewharton.rxbinding3.view.clicks
import com.torririx.base.util.ex.toEventBind
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.common.UserProfileActivity

class ItemWeeklyUserView : IDefaultView<WeeklyItemViewModel> {
    override val layoutId: Int = R.layout.item_fm_star_weekly


    override fun bind(viewHolder: ItemViewHolder, viewModel: WeeklyItemViewModel, position: Int) {
        val itemView = viewHolder.itemView
        viewModel.bindModel(viewHolder.disposables, weeklyPartsBinder(itemView))

        viewModel.toEventBind(viewHolder.disposables) {
            // Each user id is read from viewModel.rankings when the click happens, not when the
            // row is bound.
            addAction({ clicks() },
                    itemView.findViewById<ImageView>(ViewIds.item_fm_star_weekly_richest_avatar) to { UserProfileActivity.start(itemView.context, viewModel.rankings.richest().userId()) },
                    itemView.findViewById<ImageView>(ViewIds.item_fm_star_weekly_hottest_avatar) to { UserProfileActivity.start(itemView.context, viewModel.rankings.hottest().userId()) }
            )
        }
        // The base bind runs only after the model and click bindings are in place.
        super.bind(viewHolder, viewModel, position)
    }
}

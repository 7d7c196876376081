/*
 * Binds one tap-it card. It hands the model's images and a tap listener to the image scroll view,
 * subscribes an ImagesObserver to the view model through the holder's disposables, and sets click
 * handlers for the avatar, the super-like caption and the super-like button.
 */
package com.ixbeno.items.tapit

import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.toBind
import com.google.firebase.analytics.FirebaseAnalytics
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.ui.superlike.SendSuperLikeActivity
import com.ixbeno.utils.AnalyticsEvents
import com.ixbeno.utils.ex.appContext
import com.ixbeno.widgets.TapitImagesScrollView

class ItemTapItView : IDefaultView<ItemTapItViewModel> {

    override val layoutId = R.layout.item_tapit_card

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemTapItViewModel, position: Int) {
        viewHolder.itemView.run {
            val images = viewModel.currentModel().images
            findViewById<TapitImagesScrollView>(ViewIds.imagesScrollView).images = images
            findViewById<TapitImagesScrollView>(ViewIds.imagesScrollView).tap = TapListener(viewModel)

            // The subscription is added to viewHolder.disposables, so it is collected with the
            // holder's other subscriptions and not kept in this method.
            viewModel.toBind(viewHolder.disposables, ImagesObserver(this, images))

            // The click lambdas below capture this model and read userId, cover and gender from it
            // when tapped.
            val model = viewModel.currentModel()

            findViewById<ImageView>(ViewIds.avatar).setOnClickListener { UserProfileActivity.start(context, model.userId, true) }
            // Tapping the caption posts a ProfileLike event through SuperLikeAction instead of
            // opening a screen.
            findViewById<TextView>(ViewIds.superLikeContent).setOnClickListener { SuperLikeAction(model)() }
            findViewById<ImageView>(ViewIds.superLike).setOnClickListener {
                // Logs the super-like click to Firebase Analytics, then opens the send-super-like
                // screen with the user's id, cover and gender.
                FirebaseAnalytics.getInstance(appContext()).logEvent(AnalyticsEvents.superLikeClick(), null)
                SendSuperLikeActivity.startActivity(context,
                        model.userId, model.cover, model.gender)
            }

        }
    }

}

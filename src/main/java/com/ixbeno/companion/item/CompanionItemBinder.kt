/*
 * Binds one companion row of the list from a CompanionViewModel. It loads the avatar through Glide
 * with a placeholder and 4dp corners, then fills in the name, age, voice length and a status badge
 * picked by status code. initView runs once for each created view and starts the scrolling sound
 * image there, so rebinding does not restart it. bind reads the current model each time and
 * subscribes a click stream whose subscription is added to the holder's disposables.
 */
package com.ixbeno.companion.item

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.drawable
import com.torririx.base.util.ex.dp
import com.torririx.base.util.ex.string
import com.q42.android.scrollingimageview.ScrollingImageView
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.companionClicks
import io.reactivex.functions.Consumer

class CompanionItemBinder : IDefaultView<CompanionViewModel> {
    override val layoutId = R.layout.item_companion

    override fun initView(view: View, parent: ViewGroup): ItemViewHolder {
        view.findViewById<ScrollingImageView>(ViewIds.soundView).start()
        return super.initView(view, parent)
    }

    override fun bind(viewHolder: ItemViewHolder, viewModel: CompanionViewModel, position: Int) {
        val itemView = viewHolder.itemView
        val model = viewModel.currentModel()
        GlideBuilder(itemView.findViewById<ImageView>(ViewIds.avatar), model.avatar).apply {
            placeholder(R.mipmap.imgdefault_sudy_hot)
            corner(4.dp)
            load()
        }
        itemView.findViewById<TextView>(ViewIds.name).text = model.name
        itemView.findViewById<TextView>(ViewIds.age).text = model.age.toString()
        // A voiceLength of "15" is shown as 15".
        itemView.findViewById<TextView>(ViewIds.duration).text = "${model.voiceLength}\""

        // Each known status sets the text, its background and the flag image together. Any other
        // code changes none of the three, so they keep what the view showed before.
        when (model.status) {
            "0" -> {
                itemView.findViewById<TextView>(ViewIds.status).text = R.string.available.string
                itemView.findViewById<TextView>(ViewIds.status).background = R.mipmap.bg_sudy_companion_available_1.drawable
                itemView.findViewById<ImageView>(ViewIds.statusFlag).setImageResource(R.mipmap.bg_sudy_companion_available_2)
            }
            "1" -> {
                itemView.findViewById<TextView>(ViewIds.status).text = R.string.busy.string
                itemView.findViewById<TextView>(ViewIds.status).background = R.mipmap.bg_sudy_companion_busy_1.drawable
                itemView.findViewById<ImageView>(ViewIds.statusFlag).setImageResource(R.mipmap.bg_sudy_companion_busy_2)
            }
            "2" -> {
                itemView.findViewById<TextView>(ViewIds.status).text = R.string.rest.string
                itemView.findViewById<TextView>(ViewIds.status).background = R.mipmap.bg_sudy_companion_rest_1.drawable
                itemView.findViewById<ImageView>(ViewIds.statusFlag).setImageResource(R.mipmap.bg_sudy_companion_rest_2)
            }
        }

        // The listener captures this bind's model, so a click opens the profile of the user shown
        // at that bind.
        itemView.companionClicks()
                .subscribe(CompanionClickListener(itemView, model))
                .addTo(viewHolder.disposables)
    }

    /**
     * Opens the profile screen for the captured userId, using the clicked view's context.
     */
    private class CompanionClickListener(private val view: View,
                                         private val model: ItemCompanionModel) : Consumer<Unit> {
        override fun accept(t: Unit) {
            UserProfileActivity.start(view.context, model.userId)
        }

    }

}

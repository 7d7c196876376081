/*
 * Turns a comment push into a news row and shows it in the comment row's layout. The model only
 * holds the push info. On each bind, the view reads that info to fill the avatar, name, text and
 * time, and sets the tap that opens the commented moment.
 */
package com.ixbeno.items.moments

import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.sudy.cougar.R
import com.ixbeno.content.response.CommentsPushInfo
import com.ixbeno.ui.common.MomentsDetailActivity
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.formatTime

/** A news row: someone commented on one of my moments. */
class MomentsNewsItemModel(info: CommentsPushInfo) : RecyclerItemViewModel<MomentsNewsItemModel.Model>() {
    class Model(val info: CommentsPushInfo) : IModel

    override val initModel = Model(info)
}

/** Shows a news row the way a comment row looks; a tap opens the moment. */
class ItemMomentsNewsView : IDefaultView<MomentsNewsItemModel> {

    override val layoutId = R.layout.item_social_moments_comment

    override fun bind(viewHolder: ItemViewHolder, viewModel: MomentsNewsItemModel, position: Int) = with(viewHolder.itemView) {
        val info = viewModel.currentModel().info
        // The avatar is cropped to a circle and shows the default circle photo until the image has
        // loaded.
        GlideBuilder(findViewById<ImageView>(R.id.avatar), info.avatar).apply {
            placeholder(R.mipmap.ic_default_photo_circle)
            circleCrop()
            load()
        }
        findViewById<TextView>(R.id.name).text = info.realname
        findViewById<TextView>(R.id.content).text = info.content
        findViewById<TextView>(R.id.time).text = info.create_time.formatTime()
        // The listener is set again on every bind, so a recycled row opens the moment of the info
        // it now shows.
        setOnClickListener { MomentsDetailActivity.start(context, info.moment_id) }
    }
}

/*
 * Draws one topic as a rounded tile. The background is set once when the view is created. bind
 * fills in the topic name and opens the topic's moments screen when the tile is tapped.
 */
package com.ixbeno.items.moments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.ResourceUtils.getColor as color
import com.torririx.base.util.ex.ResourceUtils.dpToPx
import com.ixbeno.ViewIds
import com.ixbeno.ui.common.UserMomentsActivity
import com.sudy.cougar.R
import top.defaults.drawabletoolbox.DrawableBuilder

open class ItemTopicView : IDefaultView<ItemTopicViewModel> {

    private val layoutRes: Int = R.layout.item_topic

    override val layoutId: Int get() {
        return layoutRes
    }

    override fun initView(view: View, parent: ViewGroup): ItemViewHolder {
        // The background is built here, once per created view rather than on every bind: a solid
        // c21 color with 6dp corners.
        val builder = DrawableBuilder()
        builder.solidColor(color(R.color.c21))
        builder.cornerRadius(dpToPx(6).toInt())
        view.background = builder.build()
        return super.initView(view, parent)
    }

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemTopicViewModel, position: Int) {
        val itemView = viewHolder.itemView
        val model = viewModel.currentModel()
        itemView.findViewById<TextView>(ViewIds.hashTag).text = model.name()
        // The listener captures the model read at bind time, unlike the moment row, which reads
        // currentModel() at click time. Each rebind replaces the listener.
        itemView.setOnClickListener { v -> UserMomentsActivity.start(v.context, "", model.name(), model.id()) }
    }
}

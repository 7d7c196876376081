/*
 * Binds a talk row. The view model only holds the talk model. On every bind the view reads that
 * model to set the question, the answer count, the picture and the tap that opens the talk.
 */
package com.ixbeno.items.talks

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.talks.SugarTalkActivity
import com.ixbeno.utils.ex.GlideBuilder
import com.torririx.base.util.ex.string

class ItemTalkViewModel(talk: ItemTalkModel) : RecyclerItemViewModel<ItemTalkModel>() {
    override val initModel = talk
}

/** A talk of the talks page: its question, picture and answer count; a tap opens the talk. */
class ItemTalkView : IDefaultView<ItemTalkViewModel> {
    override val layoutId = R.layout.item_sugar_talk

    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemTalkViewModel, position: Int) {
        val talk = viewModel.currentModel()
        viewHolder.itemView.findViewById<TextView>(ViewIds.talkQuestion).text = talk.talkQuestion
        // The count comes first, then the localized word, for example 12 followed by the answers
        // word.
        viewHolder.itemView.findViewById<TextView>(ViewIds.answerCount).text = "${talk.answerCount} ${R.string.count_answers.string}"
        val image = viewHolder.itemView.findViewById<ImageView>(ViewIds.talkImage)
        // With no images the picture is hidden. Otherwise only the first image is loaded, and the
        // talks placeholder shows until it arrives.
        image.visibility = if (talk.talkImage.isEmpty()) View.GONE else View.VISIBLE
        talk.talkImage.firstOrNull()?.let { GlideBuilder(image, it).apply { placeholder(R.mipmap.imagedefault_talks) }.load() }
        // The whole talk model goes to the talk screen, not just its id.
        viewHolder.itemView.setOnClickListener { SugarTalkActivity.start(it.context, talk) }
    }
}

/*
 * Renders one profile question row by writing the view model's current question and answer into
 * two text views, then running the default binding.
 */
package com.ixbeno.items.profile

import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.sudy.cougar.R
import com.ixbeno.ViewIds

class ProfileQuestionItem : IDefaultView<ProfileQuestionViewModel> {

    private val layoutRes = R.layout.item_profile_question

    override val layoutId: Int get() {
        return layoutRes
    }

    override fun bind(viewHolder: ItemViewHolder, viewModel: ProfileQuestionViewModel, position: Int) {
        // Both views are looked up on every bind, so the layout must contain the ViewIds.question
        // and ViewIds.answer text views.
        viewHolder.itemView.run {
            val model = viewModel.currentModel()
            findViewById<TextView>(ViewIds.question).text = model.question
            findViewById<TextView>(ViewIds.answer).text = model.answer
        }
        // The default bind runs only after both texts are set.
        super.bind(viewHolder, viewModel, position)
    }

}

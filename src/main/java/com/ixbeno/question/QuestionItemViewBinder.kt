/*
 * Fills a row's question and answer views from the model's pair. Tapping the row opens
 * AddQuestionActivity with both strings.
 */
package com.ixbeno.question

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.me.AddQuestionActivity

class QuestionItemViewBinder : IDefaultView<QuestionViewModel> {
    override val layoutId = R.layout.item_self_question

    override fun bind(viewHolder: ItemViewHolder, viewModel: QuestionViewModel, position: Int) {
        val itemView = viewHolder.itemView
        val pair = viewModel.currentModel().question
        itemView.findViewById<TextView>(ViewIds.question).text = pair.first
        itemView.findViewById<TextView>(ViewIds.answer).text = pair.second
        // The click handler calls currentModel() at tap time instead of reusing the pair read
        // during bind.
        itemView.setOnClickListener {
            AddQuestionActivity.start(itemView.context, viewModel.currentModel().question.first,
                    viewModel.currentModel().question.second)
        }
    }

}

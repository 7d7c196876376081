package com.ixbeno.items.moments

import android.view.View
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel

/** A comment row of a moment's comment list. */
class ItemMomentsCommentViewModel(comment: ItemMomentsCommentModel) : RecyclerItemViewModel<ItemMomentsCommentModel>() {
    override val initModel = comment
}

/** Opens the commenter's profile, by the same rule as the comments under a moment. */
class AvatarClickListener(private val itemView: View, private val viewModel: ItemMomentsCommentViewModel) : View.OnClickListener {
    override fun onClick(view: View) = ItemMomentsView.clickCommentAvatar(itemView.context, viewModel.currentModel())
}

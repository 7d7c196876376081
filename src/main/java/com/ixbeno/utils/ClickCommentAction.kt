/*
 * Posts the tapped comment with its vertical position once the reply check has passed.
 */
package com.ixbeno.utils

import android.view.ViewGroup
import com.torririx.base.util.ex.post
import com.ixbeno.items.moments.ItemMomentsCommentModel
import com.ixbeno.items.moments.ItemMomentsModel

class ClickCommentAction(private val model: ItemMomentsModel, private val comment: ItemMomentsCommentModel, private val position: Int, private val anchor: ViewGroup) : () -> Unit {
    override fun invoke() {
        val index = model.comments.indexOf(comment)
        // The offset is anchor.top plus the bottom of the child at the comment's index, e.g. 400 +
        // 120 = 520; an index missing from the list or past the children adds 0.
        ClickItemMomentsCommentModel(model, comment, position, anchor.top
                + (if (index >= 0 && index < anchor.childCount) anchor.getChildAt(index).bottom else 0)).post()
    }
}

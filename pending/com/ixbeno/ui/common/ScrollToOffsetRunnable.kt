/*
 * Scrolls to the clicked comment's position using the same offset rule, but reads the bottom
 * coordinate from the model rather than from a view.
 */
package com.ixbeno.ui.common

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixbeno.utils.ClickItemMomentsCommentModel
import com.torririx.base.util.ex.dpToPx

class ScrollToOffsetRunnable(
    private val manager: LinearLayoutManager,
    private val commentModel: ClickItemMomentsCommentModel,
    private val activity: UserProfileActivity
) : Runnable {
    override fun run() {
        // A negative offset moves the item's top edge above the list's top edge.
        manager.scrollToPositionWithOffset(
            commentModel.position,
            -dpToPx(56).toInt() - commentModel.bottom + activity.commentBar().height
        )
    }
}

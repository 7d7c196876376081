/*
 * Scrolls to the clicked moment's position, offset by the comment-bar height minus the item view's
 * bottom and 56dp.
 */
package com.ixbeno.ui.common

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixbeno.utils.ClickItemMomentsModelComment
import com.torririx.base.util.ex.dpToPx

class ScrollToBottomRunnable(
    private val manager: LinearLayoutManager,
    private val commentModel: ClickItemMomentsModelComment,
    private val activity: UserProfileActivity
) : Runnable {
    override fun run() {
        // Example at 3x density with a 100px bar and a 300px bottom: -168 - 300 + 100 = -368px.
        manager.scrollToPositionWithOffset(
            commentModel.position,
            -dpToPx(56).toInt() - commentModel.view.bottom + activity.commentBar().height
        )
    }
}

/*
 * Reacts to a successful comment delete by posting CommentDeleted with true, which separates it
 * from a local hide that posts false.
 */
package com.ixbeno.utils

import com.torririx.base.util.ex.post
import com.ixbeno.content.response.Success
import com.ixbeno.items.moments.ItemMomentsCommentModel
import com.ixbeno.items.moments.ItemMomentsModel
import io.reactivex.functions.Consumer

class DeleteCommentConsumer(private val model: ItemMomentsModel, private val comment: ItemMomentsCommentModel) : Consumer<Success> {
    override fun accept(t: Success) {
        CommentDeleted(model, comment, true).post()
    }
}

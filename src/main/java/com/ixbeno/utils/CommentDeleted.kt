package com.ixbeno.utils

import com.adgvcxz.IMutation as i_2
import com.ixbeno.items.moments.ItemMomentsCommentModel
import com.ixbeno.items.moments.ItemMomentsModel

/**
 * deleteCount travels with the deleted comment model and its moment.
 */
data class CommentDeleted(val model: ItemMomentsModel, val comment: ItemMomentsCommentModel, val deleteCount: Boolean) : i_2

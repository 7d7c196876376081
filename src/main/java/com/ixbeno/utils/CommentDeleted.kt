/*
 * Mutation carrying a moments item model, one of its comment models, and the deleteCount flag.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation
import com.ixbeno.items.moments.ItemMomentsCommentModel
import com.ixbeno.items.moments.ItemMomentsModel

data class CommentDeleted(val model: ItemMomentsModel, val comment: ItemMomentsCommentModel, val deleteCount: Boolean) : IMutation

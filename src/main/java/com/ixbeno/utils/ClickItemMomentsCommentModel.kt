package com.ixbeno.utils

import com.ixbeno.items.moments.ItemMomentsCommentModel
import com.ixbeno.items.moments.ItemMomentsModel

/** A comment of a moment was tapped to reply; top is the y of that comment row's bottom in the list. */
data class ClickItemMomentsCommentModel(val moment: ItemMomentsModel, val comment: ItemMomentsCommentModel, val position: Int, val top: Int)

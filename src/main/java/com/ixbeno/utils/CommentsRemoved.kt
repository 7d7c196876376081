package com.ixbeno.utils

import com.adgvcxz.IMutation
import com.ixbeno.items.moments.ItemMomentsCommentModel

/** These comments leave a moment (their writer was blocked). */
data class CommentsRemoved(val comments: List<ItemMomentsCommentModel>) : IMutation

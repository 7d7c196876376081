package com.ixbeno.utils

import com.ixbeno.items.moments.ItemMomentsModel

/** The current user liked this moment. */
data class MomentsLiked(val moment: ItemMomentsModel)

/*
 * A mutation pairing a moment with its new like flag.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation
import com.ixbeno.items.moments.ItemMomentsModel

data class LikeMutation(val moment: ItemMomentsModel, val isLike: Boolean) : IMutation

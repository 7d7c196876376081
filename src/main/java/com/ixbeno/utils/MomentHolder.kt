package com.ixbeno.utils

import com.ixbeno.items.moments.ItemMomentsModel

/** The moment was deleted or hidden and leaves every list. */
data class MomentHolder(val moment: ItemMomentsModel)

package com.ixbeno.utils

import android.view.View
import com.ixbeno.items.moments.ItemMomentsModel

/** The comment button of a moment was tapped; anchor is the row's comment bar. */
data class ClickItemMomentsModelComment(val moment: ItemMomentsModel, val position: Int, val anchor: View)

package com.ixbeno.items.tapit

import com.adgvcxz.IModel
import com.ixbeno.utils.enums.VerifyType

/**
 * One tap-it card as shown: [cover] is the big photo (one of [images], at [currentIndex]) and
 * [dx] how far the card is dragged sideways.
 */
class ItemTapItModel(
    val userId: String,
    val name: String,
    val avatar: String,
    val gender: String,
    val baseInfo: String,
    val greeting: String,
    val images: List<String>,
    val isVip: Boolean,
    val verifyType: VerifyType,
    val isLikedMe: Boolean,
    val isSuperLikedMe: Boolean
) : IModel {
    var cover: String = images.firstOrNull() ?: avatar
    var currentIndex = 0
    var dx = 0
}

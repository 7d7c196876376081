package com.ixbeno.content.response

import com.ixbeno.content.BaseContent
import com.ixbeno.items.tapit.ItemTapItModel
import com.ixbeno.items.tapit.ItemTapItViewModel
import com.ixbeno.utils.enums.VerifyType

/**
 * One tap-it card: the user, the photos, and whether the user has liked (or super liked) the
 * viewer already. birthday_timestamp is in seconds and gives the age.
 */
data class TapitUser(
    var user_id: String = "",
    var realname: String = "",
    var avatar: String = "",
    var sex: String = "",
    var birthday_timestamp: String = "",
    var city: String = "",
    var greeting_words: String = "",
    var images: List<String> = emptyList(),
    var is_vip: String = "0",
    var is_verify: String = "0",
    var verify_type: String = "",
    var is_like_me: String = "0",
    var is_super_like_me: String = "0"
) : BaseContent() {

    /** The card's row; the avatar comes first among the photos. */
    fun viewModel(): ItemTapItViewModel {
        val photos = (listOf(avatar) + images).filter { it.isNotEmpty() }.distinct()
        val verify = when {
            is_verify != "2" -> VerifyType.NONE
            verify_type == "daddy_income" -> VerifyType.INCOME
            else -> VerifyType.BEAUTY
        }
        val info = listOf(ageFrom(birthday_timestamp).toString(), city).filter { it.isNotEmpty() && it != "0" }.joinToString(" / ")
        return ItemTapItViewModel(ItemTapItModel(user_id, realname, avatar, sex, info, greeting_words, photos,
            is_vip == "1", verify, is_like_me == "1", is_super_like_me == "1"))
    }
}

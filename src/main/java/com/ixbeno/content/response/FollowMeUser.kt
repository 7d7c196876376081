package com.ixbeno.content.response

import com.ixbeno.content.BaseContent
import com.ixbeno.items.common.ItemSimpleUserModel
import com.ixbeno.items.common.ItemSimpleUserViewModel
import com.ixbeno.utils.enums.VerifyType

/** A user in the follow lists (who follows me, whom I follow). birthday_timestamp is in seconds. */
data class FollowMeUser(
    var user_id: String = "",
    var type: String = "",
    var realname: String = "",
    var avatar: String = "",
    var birthday_timestamp: String = "",
    var is_verify: String = "0",
    var is_vip: String = "0"
) : BaseContent() {
    /** The user as a simple user row. */
    fun viewModel() = ItemSimpleUserViewModel(ItemSimpleUserModel(user_id, realname, avatar, type == "d", is_vip == "1",
        ageFrom(birthday_timestamp).toString(), "", if (is_verify == "2") VerifyType.BEAUTY else VerifyType.NONE))
}

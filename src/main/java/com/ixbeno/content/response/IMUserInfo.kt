package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** What the chat shows of a user; is_super_like_me "1" becomes the IM user's extra. */
data class IMUserInfo(
    var user_id: String = "",
    var realname: String = "",
    var avatar: String = "",
    var type: String = "",
    var is_super_like_me: String = "0"
) : BaseContent()

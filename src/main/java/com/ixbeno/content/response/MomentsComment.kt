package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A comment on a moment; is_anonymous and writer_is_anonymous are "1"/"0". */
data class MomentsComment(
    var comment_id: String = "",
    var user_id: String = "",
    var realname: String = "",
    var avatar: String = "",
    var is_anonymous: String = "0",
    var content: String = "",
    var to_user_id: String = "",
    var to_user_name: String = "",
    var create_time: String = "",
    var writer_is_anonymous: String = "0"
) : BaseContent()

package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** One news row about a comment on one of my moments. */
data class CommentsPushInfo(
    var moment_id: String = "",
    var avatar: String = "",
    var realname: String = "",
    var content: String = "",
    var create_time: String = ""
) : BaseContent()

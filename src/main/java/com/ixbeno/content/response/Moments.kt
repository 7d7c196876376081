package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * create_time is the paging mark. is_deleted is set locally for moments the user hid.
 */
data class Moments(
    var moment_id: String = "",
    var create_time: String = "",
    var final_comments: List<MomentsComment> = emptyList(),
    var is_deleted: Boolean = false
) : BaseContent()

package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** Which events are pushed to the phone: "1" on, "0" off. */
data class NotificationSettings(
    var new_message: String = "1",
    var new_like: String = "1",
    var new_visitor: String = "1"
) : BaseContent()

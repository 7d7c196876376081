package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** Which mails the user gets: "1" subscribed, "0" not. */
data class EmailSubscription(
    var newsletter: String = "1",
    var new_matches: String = "1"
) : BaseContent()

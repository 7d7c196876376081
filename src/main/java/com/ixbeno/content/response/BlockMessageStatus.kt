package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** blockmessage_is_open "1": the user takes messages only from users who liked them (being_liked "1"). */
data class BlockMessageStatus(var blockmessage_is_open: String = "0", var being_liked: String = "0") : BaseContent()

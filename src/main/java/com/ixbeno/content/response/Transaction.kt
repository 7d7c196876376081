package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** One withdraw history row; transaction_time is in seconds. */
data class Transaction(
    var transaction_time: String = "0",
    var type: String = "",
    var count: String = "",
    var balance: String = ""
) : BaseContent()

package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** Counts not seen yet, as numeric strings. */
data class UnreadCount(var follow_count: String = "0", var sugar_count: String = "0") : BaseContent()

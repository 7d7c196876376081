package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** One tap-it card. */
data class TapitUser(var user_id: String = "") : BaseContent()

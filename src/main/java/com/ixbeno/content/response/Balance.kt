package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** The money that can be withdrawn, in dollars. */
data class Balance(var balance: String = "0") : BaseContent()

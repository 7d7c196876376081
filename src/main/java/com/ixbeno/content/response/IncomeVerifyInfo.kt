package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** verify_time is in seconds. */
data class IncomeVerifyInfo(var verify_time: String = "0") : BaseContent()

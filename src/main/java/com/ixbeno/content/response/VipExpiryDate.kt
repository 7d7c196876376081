package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** vip_expiry_date is in seconds. */
data class VipExpiryDate(var vip_expiry_date: String = "") : BaseContent()

package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * is_show "1" shows the date the user joined on the profile (VIP only), "0" hides it.
 */
data class ShowRegisterDate(val is_show: String) : RequestModel<Success>() {

    override val api_name: String = "show_register_date"

    override fun response(): Class<Success> = Success::class.java
}

package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Opens a user's contact info: use_coins "1" pays with coins, "0" uses one of the free views.
 */
data class GetContactInfo(val to_user_id: String, val use_coins: String) : RequestModel<Success>() {

    override val api_name: String = "get_contact_info"

    override fun response(): Class<Success> = Success::class.java
}

package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Opens a user's contact info after an ad was watched.
 */
data class ViewContactInfoAds(val to_user_id: String) : RequestModel<Success>() {

    override val api_name: String = "view_contact_info_ads"

    override fun response(): Class<Success> = Success::class.java
}

/*
 * Requests another user's profile, sending coordinates read when the request is built, and parses
 * the reply as UserProfile.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.UserProfile
import com.ixbeno.utils.location.LocationHelper

data class GetUserDetail(
    val to_user_id: String,
    val longitude: String = LocationHelper.getLongitude(),
    val latitude: String = LocationHelper.getLatitude()
) : RequestModel<UserProfile>() {

    override val api_name: String = "im_get_user_detail"

    /** Each user has its own cache. */
    override val key: String
        get() = super.key + to_user_id

    /**
     * No caller type or trace flag is sent, unlike GetSudyDetail.
     */
    override fun response(): Class<UserProfile> = UserProfile::class.java

}

/*
 * Requests another user's detail with the caller's type and current location, parses the reply as
 * UserDetail, and caches it separately for each target user.
 */
package com.ixbeno.content.request

import com.ixbeno.UserService
import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.UserDetail
import com.ixbeno.utils.location.LocationHelper

/**
 * Defaults are read when the request is built; is_trace_visit is "1" only for a VIP whose
 * Traceless preference is true, otherwise "0".
 */
data class GetSudyDetail(
    val to_user_id: String,
    val type: String = UserService.getUser()?.type ?: "",
    val longitude: String = LocationHelper.getLongitude(),
    val latitude: String = LocationHelper.getLatitude(),
    val is_trace_visit: String = if (UserService.isVip() && UserService.getPrefs()?.getBoolean("Traceless") == true) "1" else "0"
) : RequestModel<UserDetail>() {

    override val api_name: String = "sudy_detail"

    /** Each user has its own cache. */
    override val key: String
        get() = super.key + to_user_id

    override fun response(): Class<UserDetail> = UserDetail::class.java

}

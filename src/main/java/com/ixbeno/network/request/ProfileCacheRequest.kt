package com.ixbeno.network.request

import com.ixbeno.content.request.GetUserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.network.base.BaseRequest

/** A user's public profile; every answer is kept in its cache, one per user. */
class ProfileCacheRequest(userId: String) : BaseRequest<UserProfile>(GetUserDetail(userId)) {

    override val checkUser = true
}

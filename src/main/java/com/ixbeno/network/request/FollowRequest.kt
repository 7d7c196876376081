/*
 * Pages the followed users, keeping the first page in the cache.
 */
package com.ixbeno.network.request

import com.ixbeno.content.request.GetFollowingList
import com.ixbeno.content.response.FollowMeUser
import com.ixbeno.network.base.BaseListRequest

/** The users the signed-in user follows. */
class FollowRequest : BaseListRequest<FollowMeUser>(GetFollowingList()) {

    /**
     * With no signed-in user, the request completes empty without sending.
     */
    override val isRequireLogin = true
}

package com.ixbeno.network.request.account

import com.ixbeno.content.request.GetIMToken
import com.ixbeno.content.response.IMToken
import com.ixbeno.network.base.BaseRequest

/**
 * The chat token of [userId], for filling its cache before that user is signed in (an old saved
 * user's token); it is the cache GetIMTokenRequest reads.
 */
class UserCacheRequest(userId: String) : BaseRequest<IMToken>(GetIMToken().apply { user_id = userId })

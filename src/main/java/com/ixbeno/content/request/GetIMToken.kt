package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.IMToken

/**
 * The chat token of the signed-in user.
 */
class GetIMToken : RequestModel<IMToken>() {

    override val api_name: String = "get_im_token"

    /** One token per user, whatever the account type, so the cache can be filled before sign-in ends. */
    override val key: String
        get() = "${api_name}_$user_id"

    override fun response(): Class<IMToken> = IMToken::class.java
}

package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.IMUserInfo

/**
 * What the chat shows of a user; 50005 when the account is gone.
 */
data class IMGetUser(val to_user_id: String) : RequestModel<IMUserInfo>() {

    override val api_name: String = "im_get_user"

    override fun response(): Class<IMUserInfo> = IMUserInfo::class.java
}

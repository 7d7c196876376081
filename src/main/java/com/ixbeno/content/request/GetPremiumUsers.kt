package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.UserInfo

/**
 * is_premium "1" lists VIP users, "0" the others.
 */
data class GetPremiumUsers(val is_premium: String) : ListRequestModel<UserInfo>() {

    override val api_name: String = "get_premium_users"

    /** Each type has its own cache. */
    override val key: String
        get() = super.key + is_premium

    override fun responseItem(): Class<UserInfo> = UserInfo::class.java

    override fun lastMark(data: UserInfo): String? = null
}

package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.PushUser

/**
 * One group of users pushed into the hot list.
 */
data class GetUserPush(val type: String) : ListRequestModel<PushUser>() {

    override val api_name: String = "get_user_push"

    /** Each type has its own cache. */
    override val key: String
        get() = super.key + type

    override fun responseItem(): Class<PushUser> = PushUser::class.java

    override fun lastMark(data: PushUser): String? = null
}

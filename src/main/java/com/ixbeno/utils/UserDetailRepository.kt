package com.ixbeno.utils

import com.ixbeno.content.response.UserDetail
import com.torririx.base.util.ex.post

/** The last detail seen of each user, kept for this session; every save posts UserDetailChanged. */
object UserDetailRepository {
    private val details = mutableMapOf<String, UserDetail>()

    fun getUserDetail(userId: String): UserDetail? = details[userId]

    fun save(userId: String, detail: UserDetail) {
        details[userId] = detail
        UserDetailChanged(userId).post()
    }

    fun clear() = details.clear()
}

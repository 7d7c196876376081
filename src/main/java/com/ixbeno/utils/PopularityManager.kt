package com.ixbeno.utils

import com.ixbeno.UserService
import com.ixbeno.content.request.GetPopularity
import com.ixbeno.content.response.PopularityItem
import com.ixbeno.network.base.BaseListRequest

/** The signed-in user's popularity score, 0 to 100: how complete the profile is. */
object PopularityManager {
    fun getScore() = UserService.getState()?.profile_degree_of_completion?.toIntOrNull() ?: 0

    /** The rows of the popularity screen: what raises the score, and what is done already. */
    fun createRequest() = BaseListRequest<PopularityItem>(GetPopularity())
}

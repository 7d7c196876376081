package com.ixbeno.utils

import com.ixbeno.UserService

/** The signed-in user's popularity score, 0 to 100: how complete the profile is. */
object PopularityManager {
    fun getScore() = UserService.getState()?.profile_degree_of_completion?.toIntOrNull() ?: 0
}

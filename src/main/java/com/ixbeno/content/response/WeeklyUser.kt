package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** The week's star users; start_time and end_time are in seconds. */
data class WeeklyUser(
    var start_time: String = "0",
    var end_time: String = "0",
    var hottest_user: RankingUser = RankingUser(),
    var richest_user: RankingUser = RankingUser()
) : BaseContent()

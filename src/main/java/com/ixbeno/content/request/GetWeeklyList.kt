/*
 * List request for the "get_weekly_list" call with no parameters; items are typed as WeeklyUser
 * and lastMark always returns null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.WeeklyUser

class GetWeeklyList : ListRequestModel<WeeklyUser>() {

    override val api_name: String = "get_weekly_list"

    override fun responseItem(): Class<WeeklyUser> = WeeklyUser::class.java

    override fun lastMark(data: WeeklyUser): String? = null
}

/*
 * Pages the weekly user list; the first page is cached, and signed out it answers nothing.
 */
package com.ixbeno.network.request.find

import com.ixbeno.content.request.GetWeeklyList
import com.ixbeno.content.response.WeeklyUser
import com.ixbeno.network.base.BaseListRequest

class WeeklyRequest : BaseListRequest<WeeklyUser>(GetWeeklyList()) {

    override val isRequireLogin = true
}

package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.TapitUser
import com.ixbeno.ui.tapit.TapitFilter

/**
 * The next tap-it cards, of the type the user looks for, within the user's tap-it filter.
 */
class GetTapIt : ListRequestModel<TapitUser>() {

    override val api_name: String = "get_tap_it"

    var type: String = ""

    var min_age: String = ""

    var max_age: String = ""

    /** In km; past 1000 there is no limit. */
    var distance: String = ""

    fun setFilter(filter: TapitFilter) {
        min_age = filter.minAge.toString()
        max_age = filter.maxAge.toString()
        distance = filter.distance.toString()
    }

    override fun responseItem(): Class<TapitUser> = TapitUser::class.java

    override fun lastMark(data: TapitUser): String? = null
}

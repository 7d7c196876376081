package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.TapitUser

/**
 * The next tap-it cards, of the type the user looks for.
 */
class GetTapIt : ListRequestModel<TapitUser>() {

    override val api_name: String = "get_tap_it"

    var type: String = ""

    override fun responseItem(): Class<TapitUser> = TapitUser::class.java

    override fun lastMark(data: TapitUser): String? = null
}

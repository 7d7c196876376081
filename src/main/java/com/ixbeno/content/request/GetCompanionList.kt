package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.Companion

/** The users who offer companion chats, for the find tab's companion page. */
class GetCompanionList : ListRequestModel<Companion>() {
    override val api_name: String = "get_companion_list"

    override fun responseItem(): Class<Companion> = Companion::class.java

    override fun lastMark(data: Companion): String? = null
}

package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.items.meetup.MeetupModel

/** The signed-in user's own meetups, the newest first, by page. */
class GetMyMeetupList : ListRequestModel<MeetupModel>() {

    override val api_name: String = "get_my_meetup_list"

    override fun responseItem(): Class<MeetupModel> = MeetupModel::class.java

    override fun lastMark(data: MeetupModel): String? = null
}

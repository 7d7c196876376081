/*
 * List request for the "get_meetup_list" call, typed to MeetupModel items like GetMyMeetupList;
 * lastMark is always null and the key is inherited.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.items.meetup.MeetupModel

/** Everyone's meetups, the newest first, by page. */
class GetMeetupList : ListRequestModel<MeetupModel>() {

    override val api_name: String = "get_meetup_list"

    override fun responseItem(): Class<MeetupModel> = MeetupModel::class.java

    override fun lastMark(data: MeetupModel): String? = null
}

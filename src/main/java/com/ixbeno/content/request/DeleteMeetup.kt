package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/** Deletes one of the user's own meetups. */
data class DeleteMeetup(val meetup_id: String) : RequestModel<Success>() {

    override val api_name: String = "delete_meetup"

    override fun response(): Class<Success> = Success::class.java
}

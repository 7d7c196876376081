package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.Story

/** The stories one user posted, newest first, by page. */
data class GetUserStories(val to_user_id: String) : ListRequestModel<Story>() {

    override val api_name: String = "get_user_stories"

    override fun responseItem(): Class<Story> = Story::class.java

    override fun lastMark(data: Story): String? = null
}

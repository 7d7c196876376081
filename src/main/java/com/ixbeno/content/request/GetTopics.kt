/*
 * List request for the "get_topics" call with no parameters; items are typed as Topic and lastMark
 * always returns null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.Topic

class GetTopics : ListRequestModel<Topic>() {

    override val api_name: String = "get_topics"

    override fun responseItem(): Class<Topic> = Topic::class.java

    override fun lastMark(data: Topic): String? = null
}

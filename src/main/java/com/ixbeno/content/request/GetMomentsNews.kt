/*
 * List request for the "get_moments_news" call; items are typed as CommentsPushInfo, it takes no
 * parameters, and lastMark is always null.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.CommentsPushInfo

/**
 * Comments on the user's moments.
 */
class GetMomentsNews : ListRequestModel<CommentsPushInfo>() {

    override val api_name: String = "get_moments_news"

    override fun responseItem(): Class<CommentsPushInfo> = CommentsPushInfo::class.java

    override fun lastMark(data: CommentsPushInfo): String? = null
}

/*
 * List request for the "get_super_like_message_templates" call with no parameters; each item is
 * typed as SuperLikeMessageTemplate, and lastMark always returns null, so no item gives a paging
 * mark.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.SuperLikeMessageTemplate

class GetSuperLikeMessageTemplates : ListRequestModel<SuperLikeMessageTemplate>() {

    override val api_name: String = "get_super_like_message_templates"

    override fun responseItem(): Class<SuperLikeMessageTemplate> = SuperLikeMessageTemplate::class.java

    override fun lastMark(data: SuperLikeMessageTemplate): String? = null
}

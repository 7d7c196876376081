/*
 * Pages the super like message templates, caching the first page.
 */
package com.ixbeno.network.request

import com.ixbeno.content.request.GetSuperLikeMessageTemplates
import com.ixbeno.content.response.SuperLikeMessageTemplate
import com.ixbeno.network.base.BaseListRequest

class GetSuperLikeMessageTemplateRequest : BaseListRequest<SuperLikeMessageTemplate>(GetSuperLikeMessageTemplates()) {

    /**
     * While signed out, requestList answers an empty Observable.
     */
    override val isRequireLogin = true
}

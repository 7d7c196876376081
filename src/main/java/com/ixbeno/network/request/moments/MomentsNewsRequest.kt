/*
 * Lists CommentsPushInfo items from GetMomentsNews through BaseListRequest, with isRequireLogin
 * turned on.
 */
package com.ixbeno.network.request.moments

import com.ixbeno.content.request.GetMomentsNews
import com.ixbeno.content.response.CommentsPushInfo
import com.ixbeno.network.base.BaseListRequest

class MomentsNewsRequest : BaseListRequest<CommentsPushInfo>(GetMomentsNews()) {

    override val isRequireLogin = true
}

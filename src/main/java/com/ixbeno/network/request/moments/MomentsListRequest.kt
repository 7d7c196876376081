package com.ixbeno.network.request.moments

import com.ixbeno.content.request.GetMomentsList
import com.ixbeno.content.response.Moments
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.utils.enums.BuildType

/** A moments feed (GetMomentsList types), paged by the last moment shown. */
class MomentsListRequest(type: String) : BaseListRequest<Moments>(GetMomentsList(type)) {

    override var listType: Int = BuildType.listValue()
}

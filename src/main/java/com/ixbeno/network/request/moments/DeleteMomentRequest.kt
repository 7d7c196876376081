package com.ixbeno.network.request.moments

import com.ixbeno.content.request.DeleteMoment
import com.ixbeno.content.response.Success
import com.ixbeno.network.base.BaseRequest

/** Deletes one of the signed-in user's moments. */
class DeleteMomentRequest(momentId: String) : BaseRequest<Success>(DeleteMoment(momentId)) {
    override val checkUser = true
}

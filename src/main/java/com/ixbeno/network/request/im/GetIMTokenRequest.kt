/*
 * Asks the server for an IMToken through BaseRequest, with checkUser turned on.
 */
package com.ixbeno.network.request.im

import com.ixbeno.content.request.GetIMToken
import com.ixbeno.content.response.IMToken
import com.ixbeno.network.base.BaseRequest

class GetIMTokenRequest : BaseRequest<IMToken>(GetIMToken()) {

    override val checkUser = true
}

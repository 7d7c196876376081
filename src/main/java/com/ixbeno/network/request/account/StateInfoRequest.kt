/*
 * Fetches the account's StateInfo and caches each answer; signed out, it completes empty without
 * sending.
 */
package com.ixbeno.network.request.account

import com.ixbeno.content.request.GetStateInfo
import com.ixbeno.content.response.StateInfo
import com.ixbeno.network.base.BaseRequest

class StateInfoRequest : BaseRequest<StateInfo>(GetStateInfo()) {

    override val checkUser = true
}

/*
 * Parameterless request for the "get_state_info" call, typed to StateInfo, the reply type
 * GetDeviceState also uses.
 */
package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.StateInfo

class GetStateInfo : RequestModel<StateInfo>() {

    override val api_name: String = "get_state_info"

    override fun response(): Class<StateInfo> = StateInfo::class.java
}

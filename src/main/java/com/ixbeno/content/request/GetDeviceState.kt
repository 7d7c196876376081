package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.StateInfo

/**
 * The bans on this device (the udid every request carries), whoever is signed in; the reply
 * fills only the ban fields of StateInfo.
 */
class GetDeviceState : RequestModel<StateInfo>() {

    override val api_name: String = "get_device_state"

    override fun response(): Class<StateInfo> = StateInfo::class.java
}

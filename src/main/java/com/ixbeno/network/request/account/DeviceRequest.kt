package com.ixbeno.network.request.account

import com.adgvcxz.addTo
import com.ixbeno.UserService
import com.ixbeno.content.request.GetDeviceState
import com.ixbeno.content.response.StateInfo
import com.ixbeno.network.base.BaseRequest
import com.ixbeno.utils.enums.BuildType
import com.torririx.base.util.ex.catchError
import io.reactivex.Observable

/**
 * The bans the server puts on this device rather than on an account. The last answer is kept;
 * a fresh one is asked for once a run, when the bans are first looked at.
 */
object DeviceRequest {

    private var state: StateInfo? = device().readFromCache()

    init {
        request().catchError(false).subscribe().addTo(UserService.disposables)
    }

    private fun device() = object : BaseRequest<StateInfo>(GetDeviceState()) {
        override val error: Int = BuildType.silent()
    }

    fun request(): Observable<StateInfo> = device().request().doOnNext { state = it }

    /** Minutes left of the device's messaging ban. */
    val messageForbidden: Int
        get() = state?.messageForbidden() ?: 0

    fun forbiddenMinutes(): Int = messageForbidden

    /** Seconds left of the device's moments ban. */
    fun momentsForbidden(): Int = state?.momentsForbidden() ?: 0

    /** Seconds left of the story ban of a device marked dangerous. */
    val danger: Int
        get() = state?.storyForbidden() ?: 0
}

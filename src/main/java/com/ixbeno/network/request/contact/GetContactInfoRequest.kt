package com.ixbeno.network.request.contact

import android.content.Context
import com.ixbeno.UserService
import com.ixbeno.content.request.GetContactInfo
import com.ixbeno.content.response.Success
import com.ixbeno.network.base.BaseRequest
import io.reactivex.Observable

/** Opens a user's contact info, paid with coins or with one of the free views. */
class GetContactInfoRequest(context: Context, userId: String, private val coins: Boolean) :
    BaseRequest<Success>(GetContactInfo(userId, if (coins) "1" else "0")) {

    override val checkUser = true

    override fun request(): Observable<Success> = super.request().doOnNext {
        // The state is not asked again, so the free view used is taken off here.
        if (!coins) UserService.decrementContactViews()
    }
}

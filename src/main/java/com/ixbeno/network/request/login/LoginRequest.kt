package com.ixbeno.network.request.login

import com.ixbeno.UserService
import com.ixbeno.content.request.Login
import com.ixbeno.content.response.User
import com.ixbeno.network.base.BaseRequest
import io.reactivex.Observable

/**
 * Signs the stored token in again and hands the fresh user to UserService. Once the account was
 * thrown out (kicked out, or the server's gender-mismatch answer 50069), answers still on the way
 * are dropped until the next e-mail sign-in.
 */
class LoginRequest : BaseRequest<User>(Login()) {

    override val checkUser = true

    override fun request(): Observable<User> =
        super.request().filter { !kickedOut && !flag }.doOnNext { UserService.acceptUser(it) }

    companion object {
        private var kickedOut = false
        private var flag = false

        /** A sign-in that ended while no screen could go on with it; the login screen does. */
        var isPending = false

        fun setKickedOut(value: Boolean) {
            kickedOut = value
        }

        fun setFlag(value: Boolean) {
            flag = value
        }
    }
}

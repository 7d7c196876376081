package com.ixbeno.network.request.login

import android.content.Context
import com.ixbeno.UserService
import com.ixbeno.content.LoginModel
import com.ixbeno.content.response.User
import com.ixbeno.network.base.BaseRequest
import com.ixbeno.utils.enums.BuildType
import io.reactivex.Observable

/**
 * Signs in with e-mail and password. The user the app accepts becomes the signed-in one (its
 * UserUpdatedEvent takes the login screen on) and the password is kept; the caller shows the
 * errors itself.
 */
class EmailLoginRequest(context: Context, email: String, private val password: String, reactivate: String) :
    BaseRequest<User>(LoginModel(email, password, reactivate)) {

    override val error: Int = BuildType.custom()

    override fun request(): Observable<User> = super.request().doOnNext {
        // A new sign-in ends any earlier rejection.
        LoginRequest.setKickedOut(false)
        LoginRequest.setFlag(false)
        if (UserService.acceptUser(it)) UserService.savePassword(password)
    }
}

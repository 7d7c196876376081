/*
 * An RxJava Function that ignores the incoming Success and returns a new LoginRequest call, so a
 * chain can fetch the User again.
 */
package com.ixbeno.ui.me

import com.ixbeno.content.response.Success
import com.ixbeno.content.response.User
import com.ixbeno.network.request.login.LoginRequest
import io.reactivex.functions.Function
import io.reactivex.ObservableSource

object RefreshUser : Function<Success, ObservableSource<out User>> {
    override fun apply(it: Success): ObservableSource<out User> {
        return LoginRequest().request()
    }
}

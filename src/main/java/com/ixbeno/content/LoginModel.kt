package com.ixbeno.content

import com.ixbeno.content.response.User

/**
 * Signs in with e-mail and password. reactivate "1" also brings back a deactivated account
 * (the server answers 50049 for one while it is "0").
 */
data class LoginModel(
    val email: String,
    val password: String,
    val reactivate: String = "0"
) : RequestModel<User>() {

    override val api_name: String = "email_login"

    override fun response(): Class<User> = User::class.java
}

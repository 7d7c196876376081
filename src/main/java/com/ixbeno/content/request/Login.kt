package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.User

/**
 * Signs the stored token in again; the reply is the user as the server has it now.
 */
class Login : RequestModel<User>() {

    override val api_name: String = "login"

    override fun response(): Class<User> = User::class.java
}

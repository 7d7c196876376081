package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.User
import com.ixbeno.dateFormat
import com.ixbeno.utils.AppInitializer

/**
 * A new account made from the sign-up draft; its photo goes with it as the upload "img[]". Sent
 * by a signed-in user (its token), it fills in that account's profile instead. The reply is the
 * user, signed in.
 */
data class Register(
    val email: String,
    val password: String,
    val type: String,
    val sex: String,
    val sex_orientation: String,
    val realname: String,
    val greeting_words: String,
    val birthday: String,
    val country: String,
    val state: String,
    val city: String
) : RequestModel<User>() {

    constructor(email: String, password: String, draft: AppInitializer.Profile) : this(
        email, password, draft.type, draft.sex, draft.sexOrientation, draft.realname, draft.greetingWords,
        if (draft.birthday > Long.MIN_VALUE) dateFormat.format(draft.birthday) else "",
        draft.country, draft.state, draft.city
    )

    override val api_name: String = "register"

    override fun response(): Class<User> = User::class.java
}

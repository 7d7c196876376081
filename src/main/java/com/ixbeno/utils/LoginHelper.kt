package com.ixbeno.utils

import android.app.Activity
import android.content.Intent
import com.facebook.FacebookSdk
import com.ixbeno.UserService
import com.sudy.cougar.R
import com.torririx.base.facebook.FacebookLoginHelper
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string

/**
 * Facebook sign-in for [activity]: the Facebook id becomes the account's third-party login, and
 * the account is then loaded (UserUpdatedEvent follows). The activity forwards its results and
 * its end here.
 */
class LoginHelper(private val activity: Activity) {
    private var isLogin = true
    // Made on the first sign-in, so a screen opens even where the Facebook SDK is not set up.
    private var facebook: FacebookLoginHelper? = null

    /** [isLogin] false (signing up) also keeps the Facebook name as the draft's name. */
    fun login(isLogin: Boolean) {
        if (!FacebookSdk.isInitialized()) return ShowFailedToast(R.string.facebook_unavailable.string).post()
        this.isLogin = isLogin
        val helper = facebook ?: FacebookLoginHelper({ user ->
            if (!this.isLogin) AppInitializer.saveUsername(user.name)
            UserService.saveThirdUser("facebook", user.id)
            UserService.fetchUser()
        }, { ShowFailedToast(it.message ?: R.string.facebook_sign_in_failed.string).post() }).also { facebook = it }
        helper.login(activity)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebook?.handleActivityResult(requestCode, resultCode, data)
    }

    fun onDestroy() {
        facebook = null
    }
}

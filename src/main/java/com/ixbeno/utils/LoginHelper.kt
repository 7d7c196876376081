package com.ixbeno.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.ixbeno.UserService
import com.sudy.cougar.R
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string

/**
 * Facebook sign-in for [activity]: the Facebook id becomes the account's third-party login, and
 * the account is then loaded (UserUpdatedEvent follows). The activity forwards its results and
 * its end here.
 */
class LoginHelper(private val activity: Activity) {
    // Made on the first sign-in, so a screen opens even where the Facebook SDK is not set up.
    private var callbackManager: CallbackManager? = null

    /** [isLogin] false (signing up) also keeps the Facebook name as the draft's name. */
    fun login(isLogin: Boolean) {
        if (!FacebookSdk.isInitialized()) return ShowFailedToast(R.string.facebook_unavailable.string).post()
        val manager = CallbackManager.Factory.create().also { callbackManager = it }
        LoginManager.getInstance().registerCallback(manager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val request = GraphRequest.newMeRequest(result.accessToken) { me, _ ->
                    val id = me?.optString("id").orEmpty()
                    if (id.isEmpty()) return@newMeRequest ShowFailedToast(R.string.facebook_sign_in_failed.string).post()
                    if (!isLogin) AppInitializer.saveUsername(me?.optString("name").orEmpty())
                    UserService.saveThirdUser("facebook", id)
                    UserService.fetchUser()
                }
                request.parameters = Bundle().apply { putString("fields", "id,name") }
                request.executeAsync()
            }

            override fun onCancel() {}

            override fun onError(error: FacebookException) {
                ShowFailedToast(error.message ?: "").post()
            }
        })
        LoginManager.getInstance().logOut()
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    fun onDestroy() {
        callbackManager?.let { LoginManager.getInstance().unregisterCallback(it) }
        callbackManager = null
    }
}

/*
 * Wraps the Facebook SDK login flow. login clears the current session and starts a read-permission
 * login, and the host activity passes its results back through handleActivityResult to the
 * callback manager made in init. A successful login then runs an asynchronous Graph request for id
 * and name, which ends in onSuccess with a FacebookUser or in onError. Cancelling is only logged
 * and reaches neither callback.
 */
package com.torririx.base.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONObject

class FacebookLoginHelper(val onSuccess: (FacebookUser) -> Unit, val onError: (Throwable) -> Unit) {

    private var callbackManager: CallbackManager? = null

    init {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
            // The callback is registered on the shared LoginManager, but it only receives results
            // that handleActivityResult forwards to this callbackManager.
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onError(error: FacebookException) {
                    Log.e("devlog", "error $error")
                    error.printStackTrace()
                    this@FacebookLoginHelper.onError.invoke(error)
                }

                override fun onSuccess(result: LoginResult) {
                    // fetch the id and name of the logged-in user
                    var request = GraphRequest.newMeRequest(result.accessToken, object : GraphRequest.GraphJSONObjectCallback {
                        override fun onCompleted(`object`: JSONObject?, response: GraphResponse?) {
                            try {
                                // getString throws when a key is absent, so a missing id or name
                                // is caught and sent to onError. id is null only when the response
                                // object itself is null, and then name falls back to an empty
                                // string.
                                var id = `object`?.getString("id")
                                var name = `object`?.getString("name") ?: ""
                                if (id != null) {
                                    this@FacebookLoginHelper.onSuccess.invoke(FacebookUser(id, name))
                                } else {
                                    this@FacebookLoginHelper.onError.invoke(RuntimeException("ID not found"))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                this@FacebookLoginHelper.onError.invoke(e)
                            }
                        }
                    })
                    var parameters = Bundle()
                    parameters.putString("fields", "id,name")
                    request.parameters = parameters
                    request.executeAsync()
                }

                override fun onCancel() {
                    Log.e("devlog", "cancel")
                }

            })
        }
    }

    fun login(activity: Activity) {
        // Logging out first means each call starts with no signed-in session instead of reusing
        // the current one.
        LoginManager.getInstance().logOut()
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email", "user_birthday"))
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This must be called from the host activity's onActivityResult, or the callback
        // registered in init never runs.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }
}

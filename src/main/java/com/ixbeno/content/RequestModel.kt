/*
 * Base for request bodies that fills the shared client fields once, at construction. These are the
 * current time in seconds, fixed interface and app versions, the device id, and the logged-in
 * user's token and id.
 */
package com.ixbeno.content

import android.os.Build
import com.ixbeno.UserService
import com.ixbeno.utils.ex.deviceUdid

abstract class RequestModel<T : BaseContent> : BaseContent(), IRequestModel<T> {
    var client_app_version: String
    var interface_version: String
    var client_time: String
    var client_platform: String = "Android"
    var udid: String
    var token: String
    var client_os_version = Build.VERSION.RELEASE
    override var user_id: String? = null

    init {
        // Whole seconds, so 1700000000123 ms becomes "1700000000".
        val time = System.currentTimeMillis() / 1000
        client_time = "" + time
        interface_version = "V701"
        udid = deviceUdid()
        client_app_version = "7.0.2"
        // The stored token may contain escaped slashes; they are stripped here
        token = UserService.getUser()?.token?.replace("\\/", "") ?: ""
        // Stays null without a logged-in user, which the cache key then prints as null.
        user_id = UserService.getUser()?.user_id
    }
}

/*
 * An RxJava Function that emits a single Unit at once when both the cached profile and the user
 * detail are present for the current user. Otherwise it emits after a server profile request.
 */
package com.ixbeno.ui.me

import com.torririx.base.util.ex.just
import com.ixbeno.UserService
import com.torririx.base.util.ex.httpScheduler
import com.ixbeno.network.request.ProfileCacheRequest
import com.ixbeno.network.request.UserProfileRequest
import com.ixbeno.utils.UserDetailRepository

import io.reactivex.ObservableSource

import kotlin.Unit

internal object ProfileCacheCheck : io.reactivex.functions.Function<String, ObservableSource<out Unit>> {
    override fun apply(it: String): ObservableSource<out Unit> {
        // With no logged-in user, the id falls back to an empty string and both lookups still run.
        val userId = UserService.getUser()?.user_id ?: ""
        val cached1 = ProfileCacheRequest(userId).readFromCache()
        val detail = UserDetailRepository.getUserDetail(UserService.getUser()?.user_id ?: "")
        return if (cached1 != null && detail != null) {
            Unit.just()
        } else {
            // Profile or detail missing from cache: load it from the server
            val request = UserProfileRequest(it)
            // The request uses the incoming value, not the cached user id. Its result is mapped to
            // Unit so that both branches emit the same type.
            val fetchBase = request.requestList()
            fetchBase.httpScheduler()
                .map { Unit }
        }
    }
}

/*
 * Maps a click to a request for the cached user's profile list, with a loading indicator and error
 * handling. The user id is forced non-null, so a missing cached user or id throws.
 */
package com.ixbeno.ui.verify

import com.torririx.base.util.ex.catchError
import com.ixbeno.UserService
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.network.request.UserProfileRequest
import com.ixbeno.utils.ex.loading
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object UserProfileMapper : Function<Unit, ObservableSource<List<Pair<UserProfile, UserDetail>>>> {
	override fun apply(t: Unit): ObservableSource<List<Pair<UserProfile, UserDetail>>> {
		return UserProfileRequest(UserService.getUser()?.user_id!!).requestList().loading().catchError()
	}
}

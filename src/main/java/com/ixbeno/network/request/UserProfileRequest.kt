package com.ixbeno.network.request

import com.ixbeno.UserService
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.utils.UserDetailRepository
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * A whole profile: the public part (GetUserDetail) with the viewer's detail (GetSudyDetail), as a
 * one-item list. The signed-in user's own profile also becomes UserService's.
 */
class UserProfileRequest(private val userId: String) : BaseRequest2<Pair<UserProfile, UserDetail>> {

    private var disposed = false

    override fun requestList(refresh: Boolean?): Observable<List<Pair<UserProfile, UserDetail>>> {
        if (disposed) return Observable.empty()
        return Observable.zip(ProfileCacheRequest(userId).request(), SudyDetailRequest(userId).request(),
            BiFunction<UserProfile, UserDetail, List<Pair<UserProfile, UserDetail>>> { profile, detail -> listOf(profile to detail) })
            .doOnNext { if (userId == UserService.getUser()?.user_id) UserService.saveProfile(it[0]) }
    }

    override fun readListFromCache(): List<Pair<UserProfile, UserDetail>> {
        val profile = ProfileCacheRequest(userId).readFromCache() ?: return emptyList()
        val detail = UserDetailRepository.getUserDetail(userId) ?: return emptyList()
        return listOf(profile to detail)
    }

    /** The contact info was paid for (coins, free views or an ad): the kept detail shows it now. */
    fun canViewContact() = SudyDetailRequest(userId).update { copy(can_view_contact_info = "1") }

    /** No more loads after the screen has given the profile up. */
    override fun dispose() {
        disposed = true
    }
}

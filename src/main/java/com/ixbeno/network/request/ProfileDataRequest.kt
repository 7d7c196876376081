package com.ixbeno.network.request

import com.ixbeno.content.other.ProfileData
import com.ixbeno.content.response.Moments
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.network.request.moments.UserMomentsListRequest
import io.reactivex.Observable

/**
 * The rows of a profile screen: the profile, then the first page of the user's moments (the
 * screen does not page). A failed moments load still shows the profile.
 */
class ProfileDataRequest(userId: String) : BaseRequest2<ProfileData> {

    private val profile = UserProfileRequest(userId)

    private val moments = UserMomentsListRequest(userId)

    override fun requestList(refresh: Boolean?): Observable<List<ProfileData>> = profile.requestList(refresh).flatMap { pairs ->
        moments.requestList(true).onErrorReturnItem(emptyList()).defaultIfEmpty(emptyList()).map { rows(pairs, it) }
    }

    override fun readListFromCache(): List<ProfileData> = rows(profile.readListFromCache(), moments.filterHiddenMoments())

    private fun rows(pairs: List<Pair<UserProfile, UserDetail>>, list: List<Moments>): List<ProfileData> =
        if (pairs.isEmpty()) emptyList() else pairs.map { ProfileData(profile = it) } + list.map { ProfileData(moments = it) }

    /** No more loads after the screen has given the profile up. */
    override fun dispose() = profile.dispose()
}

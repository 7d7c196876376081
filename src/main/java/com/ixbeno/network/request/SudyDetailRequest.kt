package com.ixbeno.network.request

import com.ixbeno.content.request.GetSudyDetail
import com.ixbeno.content.response.UserDetail
import com.ixbeno.network.ApiThrowable
import com.ixbeno.network.base.BaseRequest
import com.ixbeno.utils.RequestSudyDetailFailed
import com.ixbeno.utils.ToggleFollow
import com.torririx.base.util.ex.post
import com.ixbeno.utils.UserDetailRepository
import io.reactivex.Observable

/**
 * A user's profile detail as the viewer sees it, kept in UserDetailRepository; the update
 * functions bring the kept detail in line after a like, follow or super like succeeded.
 */
class SudyDetailRequest(private val userId: String) : BaseRequest<UserDetail>(GetSudyDetail(userId)) {

    override val checkUser = true

    // A refusal (blocked, deleted...) is shown on the profile screen by its code.
    override fun request(): Observable<UserDetail> = super.request().doOnNext { UserDetailRepository.save(userId, it) }
        .doOnError { if (it is ApiThrowable) RequestSudyDetailFailed(userId, it.code).post() }

    fun updateLike(liked: Boolean) = update { copy(is_liked = if (liked) "1" else "0") }

    fun updateFollow(followed: Boolean) = update { copy(is_follow = if (followed) "1" else "0") }.also { ToggleFollow(userId, followed).post() }

    fun updateSuperLike() = update { copy(is_super_liked = "1") }

    /** Changes the kept detail; nothing is kept for a user not loaded yet. */
    fun update(change: UserDetail.() -> UserDetail) {
        UserDetailRepository.getUserDetail(userId)?.let { UserDetailRepository.save(userId, it.change()) }
    }
}

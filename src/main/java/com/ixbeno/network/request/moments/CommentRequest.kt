package com.ixbeno.network.request.moments

import com.ixbeno.content.request.CommentMoments
import com.ixbeno.content.response.MomentsComment
import com.ixbeno.network.base.BaseRequest
import com.ixbeno.utils.CommentAdded
import com.torririx.base.util.ex.post
import io.reactivex.Observable

/** Comments on a moment; the new comment goes to the lists showing the moment (CommentAdded). */
class CommentRequest(private val momentsId: String, content: String, toUserId: String) :
    BaseRequest<MomentsComment>(CommentMoments(momentsId, content, toUserId)) {

    override val checkUser = true

    override fun request(): Observable<MomentsComment> = super.request().doOnNext { CommentAdded(momentsId, it).post() }
}

/*
 * Wraps a single-moment BaseRequest in the list-shaped BaseRequest2, so list screens can show one
 * moment's detail.
 */
package com.ixbeno.network.request.moments

import com.ixbeno.content.request.GetMomentDetail
import com.ixbeno.content.response.Moments
import com.ixbeno.network.base.BaseRequest
import com.ixbeno.network.base.BaseRequest2
import io.reactivex.Observable

/** One moment with all its comments, as a one-item list. */
class MomentDetailRequest(momentId: String) : BaseRequest2<Moments> {

    private val detail = object : BaseRequest<Moments>(GetMomentDetail(momentId)) {
        override val checkUser = true
    }

    /**
     * The refresh argument is ignored, and each answer becomes a one-item list.
     */
    override fun requestList(refresh: Boolean?): Observable<List<Moments>> = detail.request().map { listOf(it) }

    /**
     * When nothing is cached, this gives an empty list rather than a list holding null.
     */
    override fun readListFromCache(): List<Moments> = listOfNotNull(detail.readFromCache())
}

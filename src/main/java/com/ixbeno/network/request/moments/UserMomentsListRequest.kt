/*
 * Requests one user's moments, with login required, and applies locally stored hidden moment and
 * comment ids. filterHiddenMoments removes hidden moments, while requestList keeps every item and
 * flags hidden ones through HiddenMomentsFilter; both strip hidden comments by changing each
 * Moments object in place.
 */
package com.ixbeno.network.request.moments

import com.ixbeno.content.request.GetMomentsList
import com.ixbeno.content.response.Moments
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.utils.MomentsHelper
import com.ixbeno.utils.enums.BuildType
import io.reactivex.Observable
import io.reactivex.functions.Function

class UserMomentsListRequest(id: String) : BaseListRequest<Moments>(GetMomentsList.user(id)) {

    override var listType: Int = BuildType.listValue()

    override val isRequireLogin = true

    /**
     * Hidden ids are read on each call, and every returned item is the same object the parent
     * produced, with its final_comments replaced.
     */
    override fun filterHiddenMoments(): kotlin.collections.List<Moments> {
        val hiddenMoments = MomentsHelper.getHiddenMoments()
        val hiddenComments = MomentsHelper.getHiddenMomentsComments()
        return super.filterHiddenMoments().filterNot {
            hiddenMoments.contains(it.moment_id)
        }.filterNot {
            hiddenMoments.contains(it.moment_id)
        }.map {
            it.final_comments = it.final_comments.filterNot { hiddenComments.contains(it.comment_id) }
            it
        }
    }

    override fun requestList(refresh: Boolean?): Observable<kotlin.collections.List<Moments>> {
        // These lists are read once, when requestList is called, so ids hidden later do not affect
        // this stream.
        val hiddenMoments = MomentsHelper.getHiddenMoments()
        val hiddenComments = MomentsHelper.getHiddenMomentsComments()
        return super.requestList(refresh).doOnNext {
            // This runs before filtering. An empty page leaves last unchanged; otherwise last
            // becomes the final moment's id.
            it.lastOrNull()?.let {
                last = it.moment_id
            }
        }.map(HiddenMomentsFilter(hiddenMoments, hiddenComments))
    }

    // Drops hidden comments and marks hidden moments as deleted.
    private class HiddenMomentsFilter(
            private val hiddenMoments: kotlin.collections.List<String>,
            private val hiddenComments: kotlin.collections.List<String>
    ) : Function<kotlin.collections.List<Moments>, kotlin.collections.List<Moments>> {
        override fun apply(t: kotlin.collections.List<Moments>): kotlin.collections.List<Moments> {
            return t.map {
                it.final_comments = it.final_comments.filterNot { comment ->
                    hiddenComments.contains(comment.comment_id)
                }
                // The flag is set both ways, so a moment that is no longer hidden gets is_deleted
                // reset to false.
                it.is_deleted = it.moment_id in hiddenMoments
                it
            }
        }
    }
}

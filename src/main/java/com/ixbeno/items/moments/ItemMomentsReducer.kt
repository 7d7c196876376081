/*
 * Acts as a moment item's view model: it merges app-wide event streams, filtered against the
 * moment currently held, into its own mutations. reduce hands each mutation to applyMutation,
 * which changes the model object in place and then passes the mutation to the base reduce.
 * Subclasses can override applyMutation to handle more mutations.
 */
package com.ixbeno.items.moments

import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.base.util.ex.toObservable
import com.ixbeno.utils.BlockUser
import com.ixbeno.utils.MomentsLiked
import com.ixbeno.utils.LikeMutation
import com.ixbeno.utils.CommentAdded
import com.ixbeno.utils.CommentDeleted
import com.ixbeno.utils.CommentsRemoved
import com.ixbeno.utils.UserProfileEvent
import io.reactivex.Observable

open class ItemMomentsReducer<T : ItemMomentsModel>(override val initModel: T) : RecyclerItemViewModel<T>() {

    /**
     * The same instance that came in is returned after being changed in place, so no copy is made
     * here.
     */
    override fun reduce(model: T, mutation: IMutation): T {
        applyMutation(model, mutation)
        return model
    }

    /**
     * Each event stream compares against currentModel() when the event arrives. BlockUser is not
     * filtered; it always becomes a CommentsRemoved holding that user's comments, which can be an
     * empty list.
     */
    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> {
        return Observable.mergeArray(mutation,
                MomentsLiked::class.java.toObservable().filter { matchesMoment(it.moment, currentModel()) }.map { LikeMutation(it.moment, true) },
                CommentDeleted::class.java.toObservable().filter { matchesMoment(it.model, currentModel()) },
                BlockUser::class.java.toObservable().map { CommentsRemoved(currentModel().comments.filter { i -> it.user == i.userId }) },
                CommentAdded::class.java.toObservable().filter { it.momentsId == currentModel().id },
                UserProfileEvent::class.java.toObservable().filter { it.userId == currentModel().userId
                })

    }

    open fun applyMutation(model: T, mutation: IMutation): T {
        when (mutation) {
            is LikeMutation -> {
                model.isLike = mutation.isLike
                if (model.isLike) {
                    model.likeCount++
                } else {
                    model.likeCount--
                }
                // This keeps the count at zero or above; for example, unliking at likeCount 0
                // gives -1, which resets to 0.
                if (model.likeCount < 0) model.likeCount = 0
            }
            is CommentDeleted -> {
                model.comments = model.comments.filter { it.commentId != mutation.comment.commentId }
                if (mutation.deleteCount) {
                    // The count drops only when the event asks for it, and it never drops below
                    // zero.
                    model.commentCount = Math.max(0, model.commentCount - 1)
                }
            }
            is CommentsRemoved -> {
                // These are the commentIds of the matched comments. With commentCount 5 and two
                // matches, both comments are filtered out and the count becomes 3.
                val blockUserIds = mutation.comments.map { it.commentId }
                model.comments = model.comments.filter { !blockUserIds.contains(it.commentId) }
                model.commentCount -= blockUserIds.size
            }
            is CommentAdded -> {
                model.commentCount += 1
                // The new comment is placed first, ahead of the existing comments.
                model.comments = arrayListOf(toCommentModel(mutation.comment, "")) + model.comments
            }
            is UserProfileEvent -> {
                model.canSeeVideo = true
            }
        }
        // The base reduce runs after the moment-specific changes, so it sees the model already
        // updated.
        super.reduce(model, mutation)
        return model
    }
}

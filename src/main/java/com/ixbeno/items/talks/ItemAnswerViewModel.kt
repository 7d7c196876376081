/*
 * Keeps an answer row's like state and like count in step with the server. mutate sends the like
 * first, and only a request that succeeds passes the event on to reduce.
 */
package com.ixbeno.items.talks

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.request.LikeAnswer
import com.ixbeno.utils.LikeAnswerSuccess
import io.reactivex.Observable

/** An answer row: a like tap sends the like (or takes it back) and then counts it. */
class ItemAnswerViewModel(answer: ItemAnswerModel) : RecyclerItemViewModel<ItemAnswerModel>() {
    override val initModel = answer

    override fun mutate(event: IEvent): Observable<IMutation> =
        if (event is LikeAnswerSuccess) {
            // If the request fails, the event is dropped and the row keeps its old state.
            LikeAnswer(event.answerId, if (event.isLike) "answer_like" else "answer_dislike").request(true)
                .map<IMutation> { event }
                .onErrorResumeNext(Observable.empty())
        } else super.mutate(event)

    /**
     * Only a change of like state is counted, so a repeated like does nothing. For example, a
     * liked row with count "0" that gets a dislike goes to -1, which is raised to 0.
     */
    override fun reduce(model: ItemAnswerModel, mutation: IMutation): ItemAnswerModel =
        if (mutation is LikeAnswerSuccess && mutation.isLike != model.isLike) {
            val count = (model.likeCount.toIntOrNull() ?: 0) + if (mutation.isLike) 1 else -1
            model.copy(isLike = mutation.isLike, likeCount = count.coerceAtLeast(0).toString())
        } else model
}

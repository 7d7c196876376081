/*
 * Received-sugar row view model that updates itself when sugar is sent to its user. Its mutation
 * stream merges SugarSentEvent posts from the EventBus and passes each one to the list view
 * model's action. Each event then becomes a count mutation followed by a BlockEvent. reduce
 * applies both to the model in place.
 */
package com.ixbeno.items.profile

import com.adgvcxz.IMutation
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.RxUtils
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.utils.BlockEvent
import com.ixbeno.utils.SugarCountMutation
import com.ixbeno.utils.SugarSentEvent
import io.reactivex.Observable
import kotlin.Pair

class ProfileSugarViewModel(user: UserProfile, detail: UserDetail) : ItemProfileSugarViewModel(detail) {

    /**
     * lastThreeDays is true only for exactly "1"; a non-numeric sugar_count starts the count at 0.
     */
    private val state = ProfileSugarModel(user.user_id, detail.sugar_increase_last_three_days == "1", detail.sugar_count.toIntOrNull() ?: 0)

    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> {
        return Observable.merge(mutation, EventBus.toObservable(SugarSentEvent::class.java).filter {
            // Events for other users are dropped before they reach the list action or the count.
            it.userId == currentModel().userId
        }.doOnNext {
            listViewModel().action.onNext(it)

        }.flatMap {
            // The count grows by equal_to_datum_num, or by 1 when that is not numeric, so a count
            // of 5 with "3" becomes 8. concat emits the count update before the BlockEvent.
            Observable.concat(RxUtils.just(SugarCountMutation(currentModel().count + (it.sugar.equal_to_datum_num.toIntOrNull() ?: 1))), RxUtils.just(BlockEvent(true)))
        }).also { super.transformMutation(it) }
    }

    override fun sugarPairs(detail: UserDetail): List<Pair<String, String>> {
        return detail.sugar_detail.map { Pair(it.sugar_id, it.sugar_num) }
    }

    override val initModel: ProfileSugarModel get() {
        return state
    }

    override fun reduce(model: ProfileSugarModel, mutation: IMutation): ProfileSugarModel {
        // The model is changed in place. BlockEvent sets lastThreeDays to true whatever its
        // payload.
        when (mutation) {
            is SugarCountMutation -> model.count = mutation.count
            is BlockEvent -> model.lastThreeDays = true
        }
        super.reduce(model, mutation)
        return model
    }
}

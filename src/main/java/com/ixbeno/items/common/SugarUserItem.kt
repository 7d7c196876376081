/*
 * Item view model for one user's sugar in a selectable list. It merges event-bus events with the
 * regular mutation stream. Reducing a BlockEvent sets the selection flag on the single model
 * instance.
 */
package com.ixbeno.items.common

import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.base.util.ex.EventBus
import com.ixbeno.content.response.Sugar
import com.ixbeno.utils.BlockEvent
import com.ixbeno.utils.SugarRefreshEvent
import com.ixbeno.utils.SugarSentEvent

class SugarUserItem(
        userId: String,
        username: String,
        isVip: Boolean,
        sugar: Sugar,
        isSelected: Boolean
) : RecyclerItemViewModel<SugarUserModel>() {
    private val sugarModel: SugarUserModel = SugarUserModel(userId, username, sugar, isVip, isSelected)

    // A sent datum sugar of this user, or a refresh event, turns the selection off
    override fun transformMutation(mutation: io.reactivex.Observable<IMutation>): io.reactivex.Observable<IMutation> {
        // Sent events pass only for a datum sugar whose sugar_id and userId match this item.
        // Refresh events pass unfiltered, and both kinds become BlockEvent(false).
        val sentObservable = io.reactivex.Observable.merge(
                EventBus.toObservable(SugarSentEvent::class.java)
                        .filter { it.sugar.is_datum_sugar == "1" && it.sugar.sugar_id == currentModel().sugar.sugar_id && it.userId == currentModel().userId },
                EventBus.toObservable(SugarRefreshEvent::class.java))
                .map(DisableMutationMapper())
        return io.reactivex.Observable.merge(sentObservable, mutation)
    }

    override val initModel: SugarUserModel get() = sugarModel

    override fun reduce(model: SugarUserModel, mutation: IMutation): SugarUserModel {
        // The model is changed in place and the same instance is returned, so initModel and every
        // reduce share one object.
        if (mutation is BlockEvent) {
            model.isSelected = mutation.enabled
        }
        super.reduce(model, mutation)
        return model
    }

    /**
     * Ignores its input, so any event produces a new BlockEvent(false).
     */
    private class DisableMutationMapper : io.reactivex.functions.Function<Any, BlockEvent> {
        override fun apply(it: Any): BlockEvent {
            return BlockEvent(false)
        }
    }
}

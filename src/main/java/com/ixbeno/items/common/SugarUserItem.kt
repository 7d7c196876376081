package com.ixbeno.items.common

import com.adgvcxz.IMutation as i_2
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel as h_2
import com.torririx.base.util.ex.RxEvents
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
) : h_2<SugarUserModel>() {
    /**
     * Built once and returned by every i() call, so d() changes this same instance in place.
     */
    private val model: SugarUserModel = SugarUserModel(userId, username, sugar, isVip, isSelected)

    // A sent datum sugar of this user, or a refresh event, turns the selection off
    override fun transformMutation(mutation: io.reactivex.h_2<i_2>): io.reactivex.h_2<i_2> {
        // A sent event must match this sugar_id and userId; every refresh event counts.
        val sentObservable = io.reactivex.h_2.X(
                RxEvents.observe(SugarSentEvent::class.java)
                        .H { it.sugar.is_datum_sugar == "1" && it.sugar.sugar_id == currentModel().sugar.sugar_id && it.userId == currentModel().userId },
                RxEvents.observe(SugarRefreshEvent::class.java))
                .W(DisableMutationMapper())
        return io.reactivex.h_2.X(sentObservable, mutation)
    }

    override val initModel: SugarUserModel get() = model

    override fun reduce(model: SugarUserModel, mutation: i_2): SugarUserModel {
        // Only BlockEvent changes isSelected; other mutations go to super untouched.
        if (mutation is BlockEvent) {
            model.isSelected = mutation.enabled
        }
        super.reduce(model, mutation)
        return model
    }

    /**
     * Ignores its input, so every matched event becomes BlockEvent(false).
     */
    private class DisableMutationMapper : io.reactivex.v.g_2<Any, BlockEvent> {
        override fun apply(it: Any): BlockEvent {
            return BlockEvent(false)
        }
    }
}

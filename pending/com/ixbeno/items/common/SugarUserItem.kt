package com.ixbeno.items.common

import com.adgvcxz.i_2
import com.adgvcxz.recyclerviewmodel.h_2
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
    override fun f(mutation: io.reactivex.h_2<i_2>): io.reactivex.h_2<i_2> {
        // A sent event must match this sugar_id and userId; every refresh event counts.
        val sentObservable = io.reactivex.h_2.X(
                RxEvents.observe(SugarSentEvent::class.java)
                        .H { it.sugar.is_datum_sugar == "1" && it.sugar.sugar_id == h().sugar.sugar_id && it.userId == h().userId },
                RxEvents.observe(SugarRefreshEvent::class.java))
                .W(DisableMutationMapper())
        return io.reactivex.h_2.X(sentObservable, mutation)
    }

    override fun i(): SugarUserModel = model

    override fun d(model: SugarUserModel, mutation: i_2): SugarUserModel {
        // Only BlockEvent changes isSelected; other mutations go to super untouched.
        if (mutation is BlockEvent) {
            model.isSelected = mutation.enabled
        }
        super.d(model, mutation)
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

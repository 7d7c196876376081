/*
 * Acts as a callable that posts a ProfileLike event with the model's userId to the EventBus when
 * invoked.
 */
package com.ixbeno.items.tapit

import com.torririx.base.util.ex.EventBus
import com.ixbeno.utils.ProfileLike
import com.ixbeno.items.tapit.ItemTapItModel as TapItModel

internal class SuperLikeAction(private val model: TapItModel): () -> Unit {
    override fun invoke() {
        EventBus.post(ProfileLike(model.userId))
    }
}

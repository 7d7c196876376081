/*
 * Posts MomentHolder for the moment each time its delete request emits Success.
 */
package com.ixbeno.utils

import com.torririx.base.util.ex.post
import com.ixbeno.content.response.Success
import com.ixbeno.items.moments.ItemMomentsModel
import io.reactivex.functions.Consumer

class DeleteMomentConsumer(private val model: ItemMomentsModel) : Consumer<Success> {
    override fun accept(t: Success) {
        MomentHolder(model).post()
    }
}

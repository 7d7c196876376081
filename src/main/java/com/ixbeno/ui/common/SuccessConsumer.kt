/*
 * Consumer that ignores the Success response and posts ContactEvents on the event bus after each
 * one.
 */
package com.ixbeno.ui.common

import com.ixbeno.content.response.Success
import com.ixbeno.utils.ContactEvents

import com.torririx.base.util.ex.EventBus

import io.reactivex.functions.Consumer

object SuccessConsumer : Consumer<Success> {
    override fun accept(it: Success) {
        EventBus.post(ContactEvents)
    }
}

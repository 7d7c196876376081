/*
 * Consumer that ignores the received boolean and posts ContactEvents on the event bus.
 */
package com.ixbeno.ui.common

import com.ixbeno.utils.ContactEvents

import com.torririx.base.util.ex.EventBus

import io.reactivex.functions.Consumer

object BooleanToastConsumer : Consumer<Boolean> {
    override fun accept(b: Boolean) {
        EventBus.post(ContactEvents)
    }
}

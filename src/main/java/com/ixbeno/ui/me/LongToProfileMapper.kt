/*
 * Wraps a Long in a LongValueEvent so it can serve as an RxJava mapping function.
 */
package com.ixbeno.ui.me

import com.ixbeno.utils.LongValueEvent
import io.reactivex.functions.Function

internal object LongToProfileMapper : Function<Long, LongValueEvent> {
    override fun apply(value: Long): LongValueEvent {
        return LongValueEvent(value)
    }

}

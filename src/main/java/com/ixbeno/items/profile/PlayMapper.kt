/*
 * Wraps each integer playback progress value from an RxJava stream in a PlayProgressMutation, for
 * use with map.
 */
package com.ixbeno.items.profile

import com.ixbeno.utils.PlayProgressMutation
import io.reactivex.functions.Function

object PlayMapper : Function<Int, PlayProgressMutation> {

    override fun apply(it: Int): PlayProgressMutation {
        return PlayProgressMutation(it)
    }
}

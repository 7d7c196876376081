/*
 * Turns each click event into a ClickPlay action, discarding the Unit.
 */
package com.ixbeno.ui.profile.record

import io.reactivex.functions.Function
import com.ixbeno.utils.ClickPlay

object PlayClickMapper : Function<Unit, ClickPlay> {
    override fun apply(it: Unit): ClickPlay = ClickPlay
}

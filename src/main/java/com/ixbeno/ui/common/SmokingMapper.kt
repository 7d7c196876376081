/*
 * Turns a smoking tag position into a SetSmokingAction carrying the Translator entry at that
 * position.
 */
package com.ixbeno.ui.common

import com.adgvcxz.IEvent
import com.ixbeno.utils.SetSmokingAction
import com.ixbeno.utils.Translator

object SmokingMapper : (Int) -> IEvent {
    override fun invoke(index: Int): IEvent {
        return SetSmokingAction(Translator.smoking[index])
    }
}

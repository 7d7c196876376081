/*
 * Turns a looking-for tag position into a SetLookingForAction carrying the Translator entry at
 * that position.
 */
package com.ixbeno.ui.common

import com.adgvcxz.IEvent
import com.ixbeno.utils.SetLookingForAction
import com.ixbeno.utils.Translator

object LookingForMapper : (Int) -> IEvent {
    override fun invoke(index: Int): IEvent {
        return SetLookingForAction(Translator.lookingFor[index])
    }
}

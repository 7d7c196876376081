/*
 * Turns a hair-color tag position into a SetHairColorAction carrying the Translator entry at that
 * position.
 */
package com.ixbeno.ui.common

import com.adgvcxz.IEvent
import com.ixbeno.utils.SetHairColorAction
import com.ixbeno.utils.Translator

object HairColorMapper : (Int) -> IEvent {
    override fun invoke(index: Int): IEvent {
        return SetHairColorAction(Translator.hairColor[index])
    }
}

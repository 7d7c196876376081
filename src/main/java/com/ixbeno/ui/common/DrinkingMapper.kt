/*
 * Turns a drinking tag position into a SetDrinkingAction carrying the Translator entry at that
 * position.
 */
package com.ixbeno.ui.common

import com.adgvcxz.IEvent
import com.ixbeno.utils.SetDrinkingAction
import com.ixbeno.utils.Translator

object DrinkingMapper : (Int) -> IEvent {
    override fun invoke(index: Int): IEvent {
        return SetDrinkingAction(Translator.drinking[index])
    }
}

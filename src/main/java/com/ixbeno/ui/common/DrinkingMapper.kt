package com.ixbeno.ui.common

import com.adgvcxz.IEvent as f_2
import com.ixbeno.utils.SetDrinkingAction
import com.ixbeno.utils.Translator

/**
 * Tag position indexes Translator.drinking, so drinking_arr must match its order.
 */
object DrinkingMapper : (Int) -> f_2 {
    override fun invoke(index: Int): f_2 {
        return SetDrinkingAction(Translator.drinking[index])
    }
}

package com.ixbeno.ui.common

import com.adgvcxz.IEvent as f_2
import com.ixbeno.utils.SetHairColorAction
import com.ixbeno.utils.Translator

/**
 * Tag position indexes Translator.hairColor, so hair_color_arr must match its order.
 */
object HairColorMapper : (Int) -> f_2 {
    override fun invoke(index: Int): f_2 {
        return SetHairColorAction(Translator.hairColor[index])
    }
}

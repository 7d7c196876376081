package com.ixbeno.ui.common

import com.adgvcxz.IEvent as f_2
import com.ixbeno.utils.SetLookingForAction
import com.ixbeno.utils.Translator

/**
 * Tag position indexes Translator.lookingFor, so looking_for_arr must match its order.
 */
object LookingForMapper : (Int) -> f_2 {
    override fun invoke(index: Int): f_2 {
        return SetLookingForAction(Translator.lookingFor[index])
    }
}

package com.ixbeno.ui.common

import com.adgvcxz.IEvent as f_2
import com.ixbeno.utils.SetBodyTypeAction
import com.ixbeno.utils.Translator

/**
 * Tag position indexes Translator.bodyType, so body_type_arr must match its order.
 */
object BodyTypeMapper : (Int) -> f_2 {
    override fun invoke(index: Int): f_2 {
        return SetBodyTypeAction(Translator.bodyType[index])
    }
}

package com.ixbeno.ui.common

import com.adgvcxz.IEvent as f_2
import com.ixbeno.utils.SetSmokingAction
import com.ixbeno.utils.Translator

/**
 * Tag position indexes Translator.smoking, so smoking_arr must match its order.
 */
object SmokingMapper : (Int) -> f_2 {
    override fun invoke(index: Int): f_2 {
        return SetSmokingAction(Translator.smoking[index])
    }
}

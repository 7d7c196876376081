package com.ixbeno.ui.common

import com.adgvcxz.IEvent as f_2
import com.ixbeno.utils.SetEyeColorAction
import com.ixbeno.utils.Translator

/**
 * Tag position indexes Translator.eyeColor, so eye_color_arr must match its order.
 */
object EyeColorMapper : (Int) -> f_2 {
    override fun invoke(index: Int): f_2 {
        return SetEyeColorAction(Translator.eyeColor[index])
    }
}

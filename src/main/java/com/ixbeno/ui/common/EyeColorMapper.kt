/*
 * Turns an eye-color tag position into a SetEyeColorAction carrying the Translator entry at that
 * position.
 */
package com.ixbeno.ui.common

import com.adgvcxz.IEvent
import com.ixbeno.utils.SetEyeColorAction
import com.ixbeno.utils.Translator

object EyeColorMapper : (Int) -> IEvent {
    override fun invoke(index: Int): IEvent {
        return SetEyeColorAction(Translator.eyeColor[index])
    }
}

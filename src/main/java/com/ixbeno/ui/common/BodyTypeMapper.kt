/*
 * Turns a body-type tag position into a SetBodyTypeAction carrying the Translator entry at that
 * position.
 */
package com.ixbeno.ui.common

import com.adgvcxz.IEvent
import com.ixbeno.utils.SetBodyTypeAction
import com.ixbeno.utils.Translator

object BodyTypeMapper : (Int) -> IEvent {
    override fun invoke(index: Int): IEvent {
        return SetBodyTypeAction(Translator.bodyType[index])
    }
}

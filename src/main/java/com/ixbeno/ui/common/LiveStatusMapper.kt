/*
 * Turns a living-status tag position into a SetLiveAction carrying the Translator entry at that
 * position.
 */
package com.ixbeno.ui.common

import com.adgvcxz.IEvent
import com.ixbeno.utils.SetLiveAction
import com.ixbeno.utils.Translator

object LiveStatusMapper : (Int) -> IEvent {
    override fun invoke(index: Int): IEvent {
        return SetLiveAction(Translator.liveStatus[index])
    }
}

package com.ixbeno.ui.common

import com.adgvcxz.IEvent as f_2
import com.ixbeno.utils.SetLiveAction
import com.ixbeno.utils.Translator

/**
 * Tag position indexes Translator.liveStatus, so live_arr must match its order.
 */
object LiveStatusMapper : (Int) -> f_2 {
    override fun invoke(index: Int): f_2 {
        return SetLiveAction(Translator.liveStatus[index])
    }
}

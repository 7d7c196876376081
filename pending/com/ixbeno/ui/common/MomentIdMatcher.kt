/*
 * Predicate over moments that matches only the entry whose moment_id equals the held moment's
 * momentId.
 */
package com.ixbeno.ui.common

import com.ixbeno.content.response.Moments
import com.ixbeno.utils.MomentHolder

class MomentIdMatcher(private val holder: MomentHolder) : (Moments) -> Boolean {
    override fun invoke(moment: Moments): Boolean = moment.moment_id == holder.moment.momentId
}

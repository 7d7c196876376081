/*
 * Supplies, as a function object, a fixed list of five tapit mipmap resource ids in a set order.
 */
package com.ixbeno.ui.tapit

import com.sudy.cougar.R

object TomorrowImageProvider : () -> List<Int> {
    override fun invoke(): List<Int> {
        return listOf(
            R.mipmap.ic_tapit_profile,
            R.mipmap.ic_tapit_moments,
            R.mipmap.ic_tapit_video,
            R.mipmap.ic_tapit_verify,
            R.mipmap.ic_tapit_sugar
        )
    }
}

/*
 * Writes the given string into the ranking row's number TextView, looking it up by id on each
 * call.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

internal class RankingNumberBinder(private val view: View) : Function1<String, Unit> {
    override fun invoke(likeNumber: String) {
        view.findViewById<TextView>(ViewIds.item_fm_hotter_number).text = likeNumber

    }
}

/*
 * Writes the given name into the ranking row's name TextView, looking it up by id on each call.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

internal class RankingNameBinder(private val view: View) : Function1<String, Unit> {
    override fun invoke(name: String) {
        view.findViewById<TextView>(ViewIds.item_fm_hotter_name).text = name
    }
}

/*
 * Writes each given date string into the weekly row's date TextView, replacing the previous text.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

class WeeklyDateBinder(private val view: View) : Function1<String, Unit> {
    override fun invoke(date: String) {
        view.findViewById<TextView>(ViewIds.item_fm_star_weekly_date).text = date
    }
}

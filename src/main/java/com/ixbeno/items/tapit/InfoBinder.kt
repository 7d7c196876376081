/*
 * Fills the base info and greeting text from a list that must hold at least two entries: index 0
 * is the info and index 1 is the greeting.
 */
package com.ixbeno.items.tapit

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

internal class InfoBinder(private val itemView: View): (List<String>) -> Unit {
    override fun invoke(images: List<String>) {
        itemView.findViewById<TextView>(ViewIds.baseInfo).text = images[0]
        val greeting = images[1]
        // An empty greeting clears the text and hides the view as GONE; otherwise the greeting is
        // wrapped in double quotes, so hi becomes "hi".
        itemView.findViewById<TextView>(ViewIds.greetingWords).text = if (greeting.isNotEmpty()) """"$greeting"""" else ""
        itemView.findViewById<TextView>(ViewIds.greetingWords).visibility = if (greeting.isNotEmpty()) View.VISIBLE else View.GONE
    }
}

/*
 * Writes the given name into the card's username text each time it is invoked.
 */
package com.ixbeno.items.tapit

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

internal class UsernameBinder(private val itemView: View): (String) -> Unit {
    override fun invoke(name: String) {
        itemView.findViewById<TextView>(ViewIds.username).text = name
    }
}

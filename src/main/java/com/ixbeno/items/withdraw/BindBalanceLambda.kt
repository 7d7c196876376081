/*
 * Each call writes the received balance string, prefixed with a dollar sign, into the item's
 * balance TextView.
 */
package com.ixbeno.items.withdraw

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

internal class BindBalanceLambda(private val view: View, ) : (String) -> Unit {
    override fun invoke(it: String) {
        view.findViewById<TextView>(ViewIds.balance).text = "$" + it
    }
}

/*
 * Treats -1 as no contact icon and hides the image view; any other value is shown as a drawable
 * resource id.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.ImageView
import com.ixbeno.ViewIds

class ContactBinder(private val view: View): (Int) -> Unit {
    override fun invoke(it: Int) {
        if (it == -1) {
            view.findViewById<ImageView>(ViewIds.contact).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(ViewIds.contact).run {
                visibility = View.VISIBLE
                setImageResource(it)
            }
        }

    }
}

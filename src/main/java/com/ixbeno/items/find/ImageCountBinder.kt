/*
 * Shows the image count only when it is positive; for zero or less the view is hidden and keeps
 * its old text.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

class ImageCountBinder(private val view: View): (Int) -> Unit {
    override fun invoke(it: Int) {
        if (it > 0) {
            view.findViewById<TextView>(ViewIds.imageCount).run {
                visibility = View.VISIBLE
                text = it.toString()
            }
        } else {
            view.findViewById<TextView>(ViewIds.imageCount).visibility = View.GONE
        }
    }
}

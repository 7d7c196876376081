/*
 * Shows the video count as text and hides the view when the count is zero or negative; the text is
 * set in either case.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

class VideoCountBinder(private val view: View): (Int) -> Unit {
    override fun invoke(it: Int) {
        view.findViewById<TextView>(ViewIds.videoCount).text = it.toString()
        if (it > 0) {
            view.findViewById<TextView>(ViewIds.videoCount).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(ViewIds.videoCount).visibility = View.GONE
        }
    }
}

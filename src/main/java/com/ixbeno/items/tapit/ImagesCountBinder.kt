/*
 * Shows a one-based image counter for a zero-based position; for example, position 1 with five
 * images shows 2/5.
 */
package com.ixbeno.items.tapit

import android.view.View
import android.widget.TextView
import com.ixbeno.ViewIds

internal class ImagesCountBinder(private val itemView: View, private val images: List<String>): (Int) -> Unit {
    override fun invoke(position: Int) {
        itemView.findViewById<TextView>(ViewIds.imagesCount).text = "${position + 1}/${images.size}"
    }
}

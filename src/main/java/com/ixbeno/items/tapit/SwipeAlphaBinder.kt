/*
 * Fades in the like or skip icon as the card is dragged. A negative offset drives the skip icon
 * and a positive offset drives the like icon. The other icon, and both icons at offset zero, get
 * alpha 0.
 */
package com.ixbeno.items.tapit

import android.view.View
import android.widget.ImageView
import com.ixbeno.ViewIds

internal class SwipeAlphaBinder(private val itemView: View): (Int) -> Unit {
    override fun invoke(offset: Int) {
        if (offset == 0) {
            itemView.findViewById<ImageView>(ViewIds.like).alpha = 0f
            itemView.findViewById<ImageView>(ViewIds.skip).alpha = 0f
        } else if (offset < 0) {
            // Alpha is 1.5 times the offset over the view width, with integer division first; for
            // example, offset -100 on a 400 px view gives 150/400 = 0.375.
            itemView.findViewById<ImageView>(ViewIds.skip).alpha = ((3 * Math.abs(offset)) / 2).toFloat() / itemView.width.toFloat()
            itemView.findViewById<ImageView>(ViewIds.like).alpha = 0f
        } else if (offset > 0) {
            itemView.findViewById<ImageView>(ViewIds.like).alpha = ((3 * Math.abs(offset)) / 2).toFloat() / itemView.width.toFloat()
            itemView.findViewById<ImageView>(ViewIds.skip).alpha = 0f
        }
        if (itemView.findViewById<ImageView>(ViewIds.like).alpha.isNaN()) {
            itemView.findViewById<ImageView>(ViewIds.like).alpha = 0f
        }
        if (itemView.findViewById<ImageView>(ViewIds.skip).alpha.isNaN()) {
            itemView.findViewById<ImageView>(ViewIds.skip).alpha = 0f
        }
    }
}

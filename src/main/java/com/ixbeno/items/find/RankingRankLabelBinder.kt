/*
 * Shows a ranking row's position label, choosing between an award image and a text view from the
 * given string.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sudy.cougar.R
import com.ixbeno.ViewIds

// The first three ranks show an award image, every other rank shows its text
internal class RankingRankLabelBinder(private val view: View) : Function1<String, Unit> {
    override fun invoke(noStr: String) {
        // Matching is on the exact string, so "01" or " 1" falls to the else branch and is shown
        // as text; for example "12" hides the image and sets the text to "12".
        when (noStr) {
            "1" -> {
                view.findViewById<ImageView>(ViewIds.item_fm_hotter_no_image).visibility = View.VISIBLE
                // Every branch sets both views' visibility, because a row view bound earlier for
                // another rank keeps that state; after "2", binding "7" must hide the image again.
                view.findViewById<TextView>(ViewIds.item_fm_hotter_no_text).visibility = View.INVISIBLE
                // INVISIBLE, not GONE, keeps the hidden view's space, so switching between award
                // and text does not move the rest of the row.
                view.findViewById<ImageView>(ViewIds.item_fm_hotter_no_image).setImageResource(R.mipmap.ic_award_1)
            }
            "2" -> {
                view.findViewById<ImageView>(ViewIds.item_fm_hotter_no_image).visibility = View.VISIBLE
                view.findViewById<TextView>(ViewIds.item_fm_hotter_no_text).visibility = View.INVISIBLE
                view.findViewById<ImageView>(ViewIds.item_fm_hotter_no_image).setImageResource(R.mipmap.ic_award_2)
            }
            "3" -> {
                view.findViewById<ImageView>(ViewIds.item_fm_hotter_no_image).visibility = View.VISIBLE
                view.findViewById<TextView>(ViewIds.item_fm_hotter_no_text).visibility = View.INVISIBLE
                view.findViewById<ImageView>(ViewIds.item_fm_hotter_no_image).setImageResource(R.mipmap.ic_award_3)
            }
            else ->{
                view.findViewById<ImageView>(ViewIds.item_fm_hotter_no_image).visibility = View.INVISIBLE
                view.findViewById<TextView>(ViewIds.item_fm_hotter_no_text).visibility = View.VISIBLE
                view.findViewById<TextView>(ViewIds.item_fm_hotter_no_text).text = noStr
            }
        }
    }
}

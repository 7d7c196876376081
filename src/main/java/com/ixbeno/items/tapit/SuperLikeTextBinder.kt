/*
 * Sets the super-like caption by gender: the string "1" picks he_super_like_you, and any other
 * value, including an empty one, picks she_super_like_you.
 */
package com.ixbeno.items.tapit

import android.view.View
import android.widget.TextView
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.ViewIds

internal class SuperLikeTextBinder(private val itemView: View): (String) -> Unit {
    override fun invoke(gender: String) {
        itemView.findViewById<TextView>(ViewIds.superLikeContent).text = ResourceUtils.getString(if (gender == "1")
            R.string.he_super_like_you else R.string.she_super_like_you)
    }
}

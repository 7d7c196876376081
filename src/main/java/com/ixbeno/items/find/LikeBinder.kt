/*
 * Shows follow state on the like text view by swapping the drawable in the first of setDrawables'
 * four slots: the pressed icon when following, the default icon otherwise, with the other three
 * slots null.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.TextView
import com.torririx.base.util.ex.drawable
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.ex.setDrawables

class LikeBinder(private val view: View): (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        view.findViewById<TextView>(ViewIds.like).run {
            setDrawables(
                if (it)
                    R.mipmap.ic_sudy_follow_pressed.drawable
                else
                    R.mipmap.ic_sudy_follow_default.drawable,
                null,
                null,
                null
            )
        }
    }
}

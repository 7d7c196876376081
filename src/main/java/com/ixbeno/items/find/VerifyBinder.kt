/*
 * INCOME and BEAUTY both show the same verify icon, and NONE hides it; any other type leaves the
 * view's visibility and image as they were.
 */
package com.ixbeno.items.find

import android.view.View
import android.widget.ImageView
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.utils.enums.VerifyType

class VerifyBinder(private val view: View): (VerifyType) -> Unit {
    override fun invoke(it: VerifyType) {
        when(it){
            VerifyType.INCOME, VerifyType.BEAUTY -> {
                view.findViewById<ImageView>(ViewIds.verify).run {
                    visibility = View.VISIBLE
                    setImageResource(R.mipmap.ic_hot_user_beauty_verify)
                }
            }
            VerifyType.NONE -> view.findViewById<ImageView>(ViewIds.verify).visibility = View.GONE
            else -> { }
        }
    }
}

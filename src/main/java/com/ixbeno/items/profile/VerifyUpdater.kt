/*
 * Shows or removes the verified badge by the flag, and sets its image to the same icon on every
 * call.
 */
package com.ixbeno.items.profile

import android.view.View
import com.sudy.cougar.R
import kotlinx.android.synthetic.main.item_profile_name.view.*

internal class VerifyUpdater(private val view: View) : (Boolean) -> Unit {
    override fun invoke(verify: Boolean) {
        view.verify.visibility = if (verify) View.VISIBLE else View.GONE
        view.verify.setImageResource(R.mipmap.ic_beauty_list)
    }
}

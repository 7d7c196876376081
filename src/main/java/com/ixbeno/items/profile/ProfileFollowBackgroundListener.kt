/*
 * Swaps the follow button's background between the pressed and default images as the follow flag
 * changes; true selects pressed.
 */
package com.ixbeno.items.profile

import android.view.View
import android.widget.Button
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.ViewIds

internal class ProfileFollowBackgroundListener(private val itemView: View) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) { itemView.findViewById<Button>(ViewIds.follow).setBackground( ResourceUtils.getDrawable( if (value) R.mipmap.btn_profile_follow_pressed else R.mipmap.btn_profile_follow_default ) )
    }
}

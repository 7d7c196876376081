/*
 * Hides the follow button when the bound user id is the signed-in user's own or the owner's
 * fromTapit flag is set, and shows it otherwise.
 */
package com.ixbeno.items.profile

import android.view.View
import android.widget.Button
import com.ixbeno.UserService
import com.ixbeno.ViewIds

internal class ProfileFollowTextListener(private val itemView: View, private val owner: ItemProfileAvatarView) : (String) -> Unit {

    override fun invoke(value: String) { itemView.findViewById<Button>(ViewIds.follow).setVisibility( if (value == UserService.getUser()?.user_id || owner.fromTapit) View.GONE else View.VISIBLE )
    }
}

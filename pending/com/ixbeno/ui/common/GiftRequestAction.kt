/*
 * Checks the basic message permission with code 2, passing a new SendGiftAction as the follow-up
 * action.
 */
package com.ixbeno.ui.common

import com.ixbeno.UserService

class GiftRequestAction(private val activity: UserProfileActivity) : () -> Unit {
    override fun invoke() {
        activity.checkPermissionFor(UserService.instance.getBasicMessagePermission(), 2, SendGiftAction(activity))
    }
}

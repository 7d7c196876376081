/*
 * Fetches the permission toward the profile's user and, only when it is non-null, checks it with
 * code 1, handing over PermissionRetryAction.
 */
package com.ixbeno.ui.common

import com.ixbeno.utils.MessageManager

class PermissionHandler(private val activity: UserProfileActivity) : () -> Unit {
    override fun invoke() {
        (MessageManager.checkPermission2(activity.userId, PermissionFalseMapper).permission)?.let { permission ->
            activity.checkPermissionFor(permission, 1, PermissionRetryAction(activity))
        }
    }
}

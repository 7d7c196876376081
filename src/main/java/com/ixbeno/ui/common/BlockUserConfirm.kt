/*
 * Dialog button handler that sends BlockUserRequest for the profile's user and adds the bare
 * subscription to the activity's disposables.
 */
package com.ixbeno.ui.common

import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.ixbeno.network.request.user.BlockUserRequest

class BlockUserConfirm(private val activity: UserProfileActivity) : (MaterialDialog) -> Unit {
    override fun invoke(p0: MaterialDialog) {
        BlockUserRequest(activity.userId).request().subscribe().addTo(activity.disposables)
    }
}

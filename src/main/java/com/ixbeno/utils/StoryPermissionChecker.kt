/*
 * Decides whether the current user may post a story, and posts a failure toast event with the
 * reason whenever it refuses.
 */
package com.ixbeno.utils

import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.network.request.account.DeviceRequest

object StoryPermissionChecker {

    fun canPostStory(): Boolean {
        if (UserService.isCertified()) {
            // Refuses when the state's storyForbidden value or DeviceRequest.danger is positive; a
            // missing state counts as 0, so values 0 and 1 give 1 and block posting.
            if (Math.max(UserService.getState()?.storyForbidden() ?: 0, DeviceRequest.danger) > 0) {
                EventBus.post(ShowFailedToast(ResourceUtils.getString(R.string.banned_story)))
                return false
            }
        } else {
            EventBus.post(ShowFailedToast(ResourceUtils.getString(R.string.profile_story)))
            return false
        }
        return true
    }

}

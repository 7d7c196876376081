/*
 * Location plugin that checks chat permission first and then sends the location through the app's
 * LocationHelper.
 */
package com.ixbeno.utils.rong

import androidx.fragment.app.Fragment
import com.ixbeno.utils.location.LocationHelper
import com.ixbeno.utils.MessageManager
import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.DefaultLocationPlugin

class SudyLocationPlugin : DefaultLocationPlugin() {
    override fun onClick(
        currentFragment: Fragment,
        extension: RongExtension
    ) {
        val result = MessageManager.checkPermission2(extension.targetId) { false }
        if (result.canChat) {
            // The SDK's own location flow is skipped: super.onClick is never called, and the
            // location is sent directly to the conversation target.
            LocationHelper.sendLocation(
                currentFragment.requireContext(),
                extension.targetId
            )
        } else {
            result.permission?.handle(
                currentFragment.requireContext(), 3, extension.targetId
            )
        }
    }
}

/*
 * Image plugin that opens the SDK's picker only when the chat permission check allows it.
 */
package com.ixbeno.utils.rong

import androidx.fragment.app.Fragment
import com.ixbeno.utils.MessageManager
import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.ImagePlugin

class SudyImagePlugin : ImagePlugin() {
    override fun onClick(currentFragment: Fragment, extension: RongExtension) {
        // When chatting is not allowed, the permission's handler runs with the code 3 and the
        // target id; a null permission means the click does nothing.
        val result = MessageManager.checkPermission2(extension.targetId) { false }
        if (result.canChat) {
            super.onClick(currentFragment, extension)
        } else {
            result.permission?.handle(
                currentFragment.requireContext(), 3, extension.targetId
            )
        }
    }
}

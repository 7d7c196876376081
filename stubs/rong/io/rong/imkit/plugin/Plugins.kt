// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the plugin buttons of
// the chat input bar (RongExtension) and the two stock ones, image and location.
package io.rong.imkit.plugin

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imlib.model.Message
import io.rong.message.LocationMessage

interface IPluginModule {
    fun obtainTitle(context: Context): String
    fun onClick(currentFragment: Fragment, extension: RongExtension)
}

/** Opens the system image picker (no image message type is used here, so a pick is not sent). */
open class ImagePlugin : IPluginModule {
    override fun obtainTitle(context: Context) = "Image"

    override fun onClick(currentFragment: Fragment, extension: RongExtension) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        currentFragment.startActivityForResult(Intent.createChooser(intent, obtainTitle(currentFragment.requireContext())), REQUEST_IMAGE)
    }

    companion object {
        const val REQUEST_IMAGE = 0x5210
    }
}

/** Asks the app's LocationProvider for a place and sends it to the conversation's target. */
open class DefaultLocationPlugin : IPluginModule {
    override fun obtainTitle(context: Context) = "Location"

    override fun onClick(currentFragment: Fragment, extension: RongExtension) {
        val provider = RongIM.locationProvider ?: return
        provider.onStartLocation(currentFragment.requireContext(), object : RongIM.LocationProvider.LocationCallback {
            override fun onSuccess(message: LocationMessage) {
                RongIM.getInstance().sendLocationMessage(
                    Message.obtain(extension.targetId, extension.conversationType, message), null, null, null
                )
            }

            override fun onFailure(reason: String) {}
        })
    }
}

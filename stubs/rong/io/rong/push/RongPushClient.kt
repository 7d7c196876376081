// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the push client.
package io.rong.push

import android.content.Context

object RongPushClient {
    /** This stand-in posts no notifications of its own, so there is nothing to clear. */
    @JvmStatic
    fun clearAllNotifications(context: Context) {}
}

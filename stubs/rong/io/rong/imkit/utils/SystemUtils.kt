// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): process helpers.
package io.rong.imkit.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object SystemUtils {
    /** The running process's name; the package name when the system does not list it. */
    @JvmStatic
    fun getCurProcessName(context: Context): String {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName ?: context.packageName
    }
}

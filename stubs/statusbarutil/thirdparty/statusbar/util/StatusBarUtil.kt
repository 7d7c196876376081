// Stand-in for StatusBarUtil (copied under thirdparty.statusbar.util in the original, served by no
// registry here): a translucent status bar over a CoordinatorLayout screen.
package thirdparty.statusbar.util

import android.app.Activity

object StatusBarUtil {

    fun setTranslucentForCoordinatorLayout(activity: Activity, statusBarAlpha: Int) {
        com.statusbar.util.StatusBarUtil.setTranslucent(activity, statusBarAlpha)
    }
}

package ui.window.style

import android.app.Activity
import android.graphics.Color
import android.view.View

/** Full-screen players: the content runs under a transparent status bar. */
object WindowStyle {
    fun applyTo(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}

package com.torririx.base.util.ex

import android.app.Activity

/** The navigation bar's height in pixels; 0 when the device has none. */
fun navigationBarHeight(activity: Activity): Int {
    val resources = activity.resources
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

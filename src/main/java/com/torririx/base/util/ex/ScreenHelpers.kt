package com.torririx.base.util.ex

import android.content.Context
import android.util.Patterns
import com.torririx.base.BaseApplication

/** The height of the system navigation bar in pixels (0 without one). */
fun navigationBarHeight(context: Context = BaseApplication.context): Int {
    val resources = context.resources
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/** Whether this text is a well-formed e-mail address. */
val String.isEmail: Boolean get() = Patterns.EMAIL_ADDRESS.matcher(this).matches()

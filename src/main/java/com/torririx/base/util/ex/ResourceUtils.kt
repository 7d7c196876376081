package com.torririx.base.util.ex

import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.torririx.base.BaseApplication

/**
 * The app's resources, read through the application context.
 */
object ResourceUtils {

    fun getString(id: Int): String = BaseApplication.context.getString(id)

    fun getColor(id: Int): Int = ContextCompat.getColor(BaseApplication.context, id)

    fun getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(BaseApplication.context, id)

    fun getStringArray(id: Int): Array<String> = BaseApplication.context.resources.getStringArray(id)

    /** [dp] density-independent pixels in this device's pixels. */
    fun dpToPx(dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), BaseApplication.context.resources.displayMetrics)

    /** The screen's width in pixels. */
    fun getWidth(): Int = BaseApplication.context.resources.displayMetrics.widthPixels
}

val Int.string: String get() = ResourceUtils.getString(this)

val Int.color: Int get() = ResourceUtils.getColor(this)

val Int.drawable: Drawable? get() = ResourceUtils.getDrawable(this)

val Int.stringArray: Array<String> get() = ResourceUtils.getStringArray(this)

/** This many dp in pixels. */
val Int.dp: Float get() = ResourceUtils.dpToPx(this)

fun statusBarHeight(): Int {
    val resources = BaseApplication.context.resources
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/** Where full-width pages start their content: they fill the screen's width, so at its left edge. */
val leftMargin: Int get() = 0

// Stand-in for the Flashbar library (com.andrognito.flashbar, not served by any registry here):
// a coloured message bar over the top (or bottom) of the activity, gone after its duration.
package com.andrognito.flashbar

import android.app.Activity
import android.graphics.Color
import android.view.Gravity as ViewGravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.andrognito.flashbar.anim.FlashAnim
import com.andrognito.flashbar.util.getRootView

class Flashbar private constructor(private val builder: Builder) {

    enum class Gravity { TOP, BOTTOM }

    fun show() {
        val root = getRootView(builder.activity) ?: return
        val density = builder.activity.resources.displayMetrics.density
        val bar = TextView(builder.activity).apply {
            text = builder.message
            setTextColor(Color.WHITE)
            setBackgroundColor(builder.backgroundColor)
            val padding = (16 * density).toInt()
            setPadding(padding, padding, padding, padding)
            if (builder.castShadow) elevation = 4 * density
        }
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            if (builder.gravity == Gravity.TOP) ViewGravity.TOP else ViewGravity.BOTTOM)
        root.addView(bar, params)
        // The bar always slides in from the top, whatever its gravity, and it is later removed
        // with no exit animation, whereas Flashbar brings a bottom bar in from below and animates
        // it out.
        FlashAnim.with(builder.activity).animateBar().enter().fromTop().withView(bar).build().start()
        bar.postDelayed({ root.removeView(bar) }, builder.duration)
    }

    class Builder(internal val activity: Activity) {
        internal var gravity = Gravity.BOTTOM
        internal var duration = 1000L
        internal var castShadow = true
        internal var backgroundColor = Color.DKGRAY
        internal var message = ""

        fun gravity(gravity: Gravity) = apply { this.gravity = gravity }

        fun duration(milliseconds: Long) = apply { duration = milliseconds }

        fun castShadow(shadow: Boolean) = apply { castShadow = shadow }

        fun backgroundColor(color: Int) = apply { backgroundColor = color }

        fun message(message: String) = apply { this.message = message }

        fun build() = Flashbar(this)
    }
}

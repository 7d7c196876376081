// Stand-in for the Flashbar library (com.andrognito.flashbar): the slide-in and slide-out of a
// bar's view, with a listener for its start, progress and end.
package com.andrognito.flashbar.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

class FlashAnim private constructor(private val animator: ObjectAnimator) {

    interface InternalAnimListener {
        fun onStart()
        fun onUpdate(progress: Float)
        fun onStop()
    }

    fun start(listener: InternalAnimListener? = null) {
        if (listener != null) {
            animator.addUpdateListener { listener.onUpdate(it.animatedFraction) }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) = listener.onStart()
                override fun onAnimationEnd(animation: Animator) = listener.onStop()
            })
        }
        animator.start()
    }

    class FlashAnimRetriever(private val context: Context) {
        fun animateBar() = FlashAnimBarBuilder(context)
    }

    class FlashAnimBarBuilder(private val context: Context) {
        private var entering = true
        private var top = false
        private var duration = 500L
        private lateinit var view: View

        fun enter() = apply { entering = true }

        fun exit() = apply { entering = false }

        fun fromTop() = apply { top = true }

        fun duration(millis: Long) = apply { duration = millis }

        fun withView(view: View) = apply { this.view = view }

        fun build(): FlashAnim {
            // Off screen is one bar height (or the screen's) above the top, or below the bottom.
            val height = view.height.takeIf { it > 0 } ?: context.resources.displayMetrics.heightPixels
            val away = if (top) -height.toFloat() else height.toFloat()
            val (from, to) = if (entering) away to 0f else 0f to away
            return FlashAnim(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to).setDuration(duration))
        }
    }

    companion object {
        fun with(context: Context) = FlashAnimRetriever(context)
    }
}

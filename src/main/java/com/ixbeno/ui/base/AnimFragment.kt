/*
 * Builds the sugar overlay entirely in code. onCreateView gives an empty FrameLayout, and each
 * showAnim call adds a new badge at its centre. The call then runs the scale_with_alpha animator
 * on the badge, fades the badge out and removes it. Calls can overlap, because each badge is its
 * own view with its own animator.
 */
package com.ixbeno.ui.base

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixbeno.content.response.Sugar
import com.ixbeno.utils.ex.GlideBuilder
import com.sudy.cougar.R

/**
 * An overlay that shows a sugar being sent: its picture and "x <number>" grow in and fade out.
 */
class AnimFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    fun showAnim(sugar: Sugar, number: String) {
        // Before the view exists, or once it is gone, the call does nothing.
        val root = view as? FrameLayout ?: return
        val density = resources.displayMetrics.density
        val badge = LinearLayout(root.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // The picture is 120 dp square, so at density 2.0 it is 240 px on each side.
            addView(ImageView(context).also { GlideBuilder(it, sugar.sugar_big_pic).load() },
                LinearLayout.LayoutParams((120 * density).toInt(), (120 * density).toInt()))
            addView(TextView(context).apply {
                text = "x$number"
                textSize = 24f
                setTextColor(Color.WHITE)
            })
        }
        root.addView(badge, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        AnimatorInflater.loadAnimator(root.context, R.animator.scale_with_alpha).apply {
            setTarget(badge)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The fade starts only after the animator ends, and the badge is removed only
                    // after the fade, so no finished badges stay in the root.
                    badge.animate().alpha(0f).withEndAction { root.removeView(badge) }.start()
                }
            })
            start()
        }
    }
}

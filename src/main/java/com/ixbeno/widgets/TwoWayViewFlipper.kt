/*
 * Picks a ViewFlipper transition by direction: showNext uses one pair of animations and
 * showPrevious another. All four are loaded once at construction, and each call sets the in and
 * out animations before delegating, so the latest call's direction decides the transition played.
 */
package com.ixbeno.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ViewFlipper
import com.sudy.cougar.R

class TwoWayViewFlipper(context: Context, attributes: AttributeSet) : ViewFlipper(context, attributes) {

    /**
     * This alt pair is used only when going backward through showPrevious.
     */
    private val altInAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.register_in_)
    private val altOutAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.register_out_)
    private val nextInAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.register_in)
    private val nextOutAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.register_out)

    override fun showNext() {
        inAnimation = nextInAnimation
        outAnimation = nextOutAnimation
        super.showNext()
    }

    override fun showPrevious() {
        inAnimation = altInAnimation
        outAnimation = altOutAnimation
        super.showPrevious()
    }

}

/*
 * Draws a row of dot views that follows a ViewPager's position, folding positions modulo a
 * caller-given page count so a pager with repeated pages shows one dot per distinct page.
 * Construction reads the BaseCircleIndicator attributes, then fills in defaults and inflates one
 * selected and one unselected animator, which every dot shares. setViewPager must run first: it
 * stores the pager and page count, rebuilds the dots and registers the view as a page listener.
 * Each later page change restyles the old and new dots and retargets the two shared animators to
 * them.
 */
package com.ixbeno.widgets

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Interpolator
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.sudy.cougar.R
import me.relex.circleindicator.R as CircleIndicatorR

class PremiumCircleIndicator(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), ViewPager.OnPageChangeListener {

    /**
     * Null until setViewPager runs; onPageSelected and setOnPageChangeListener rely on it being
     * set.
     */
    private var viewpager: ViewPager? = null

    /**
     * A single animator of each kind serves all dots, so starting it on one dot moves it off its
     * previous target.
     */
    private var selectedAnimator: Animator? = null
    private var unselectedAnimator: Animator? = null

    /**
     * -1 marks a value as unset; loadDefaults replaces any negative value with 5dp.
     */
    private var margin = -1
    private var dotWidth = -1
    private var dotHeight = -1

    /**
     * Divisor for every position; Int.MAX_VALUE leaves positions unchanged until setViewPager
     * supplies the real count.
     */
    private var pageCount = Int.MAX_VALUE
    private var selectedAnimatorId = R.animator.scale_with_alpha
    private var unselectedAnimatorId = 0
    private var selectedDrawableId = R.drawable.white_radius
    private var unselectedDrawableId = R.drawable.white_radius

    /**
     * Index of the selected dot, always stored already reduced modulo pageCount.
     */
    private var currentPosition = 0


    /**
     * Appends one dot of dotWidth by dotHeight with equal side margins and plays the animator on
     * it; ending a running animator first settles its old target before the animator is
     * retargeted.
     */
    private fun addDot(drawableId: Int, animator: Animator) {

        if (animator.isRunning) {
            animator.end()
        }

        val dot = View(context)
        dot.setBackgroundResource(drawableId)
        addView(dot, dotWidth, dotHeight)

        val params = dot.layoutParams as LinearLayout.LayoutParams
        params.rightMargin = margin
        params.leftMargin = margin
        dot.layoutParams = params

        animator.setTarget(dot)
        animator.start()
    }

    /**
     * Runs after readAttributes and replaces only values still unset, then inflates both
     * animators.
     */
    private fun loadDefaults(context: Context) {
        if (dotWidth < 0) {
            dotWidth = dpToPx(5f)
        }
        if (dotHeight < 0) {
            dotHeight = dpToPx(5f)
        }
        if (margin < 0) {
            margin = dpToPx(5f)
        }
        if (selectedAnimatorId == 0) {
            selectedAnimatorId = R.animator.scale_with_alpha
        }
        selectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorId)

        // With no reverse animator, the selected animator is inflated a second time and driven
        // through ReverseInterpolator, so deselecting plays the selection effect backwards.
        if (unselectedAnimatorId == 0) {
            unselectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorId)
            unselectedAnimator!!.interpolator = ReverseInterpolator()
        } else {
            unselectedAnimator = AnimatorInflater.loadAnimator(
                    context,
                    this.unselectedAnimatorId
            )
        }

        if (selectedDrawableId == 0) {
            selectedDrawableId = R.drawable.white_radius
        }
        if (unselectedDrawableId == 0) {
            unselectedDrawableId = selectedDrawableId
        }
    }

    /**
     * Builds count modulo pageCount dots, or pageCount dots when the remainder is zero, the first
     * selected. Example: 12 items with pageCount 4 gives remainder 0, so 4 dots; 6 items gives 2
     * dots. With no adapter the row is left empty.
     */
    private fun createDots(viewPager: ViewPager) {

        removeAllViews()

        val adapter = viewPager.adapter ?: return
        val count = adapter.count

        (count % pageCount).let { currentCount ->
            var curPosition = if (currentCount != 0) currentCount else pageCount
            if (curPosition > 0) {
                addDot(selectedDrawableId, selectedAnimator!!)
                for (i in 1 until curPosition) {
                    addDot(unselectedDrawableId, unselectedAnimator!!)
                }
            }
        }
    }

    /**
     * An unset unselected drawable falls back to the selected one, while an unset reverse animator
     * stays 0 so loadDefaults can build one.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {

        if (attrs != null) {
            // Attributes are read from circleindicator 2.x's BaseCircleIndicator styleable
            context.obtainStyledAttributes(attrs, CircleIndicatorR.styleable.BaseCircleIndicator).let {
                dotWidth = it.getDimensionPixelSize(CircleIndicatorR.styleable.BaseCircleIndicator_ci_width, -1)
                dotHeight = it.getDimensionPixelSize(CircleIndicatorR.styleable.BaseCircleIndicator_ci_height, -1)
                margin = it.getDimensionPixelSize(CircleIndicatorR.styleable.BaseCircleIndicator_ci_margin, -1)

                selectedAnimatorId = it.getResourceId(
                        CircleIndicatorR.styleable.BaseCircleIndicator_ci_animator,
                        R.animator.scale_with_alpha
                )
                unselectedAnimatorId = it.getResourceId(
                        CircleIndicatorR.styleable.BaseCircleIndicator_ci_animator_reverse,
                        0
                )
                selectedDrawableId = it.getResourceId(
                        CircleIndicatorR.styleable.BaseCircleIndicator_ci_drawable,
                        R.drawable.white_radius
                )
                unselectedDrawableId = it.getResourceId(
                        CircleIndicatorR.styleable.BaseCircleIndicator_ci_drawable_unselected,
                        selectedDrawableId
                )
                // Recycled only after every value has been copied out of the TypedArray.
                it.recycle()
            }
        }
    }

    init {

        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        // Attributes must be read before loadDefaults, which fills only what they left unset.
        readAttributes(context, attrs)
        loadDefaults(context)
    }


    /**
     * Adds 0.5 before truncating so the result rounds to nearest; at density 1.5, 5dp gives 7.5 +
     * 0.5 = 8.
     */
    fun dpToPx(dp: Float): Int {
        val scale = this.resources.displayMetrics.density
        return (dp * scale + .5f).toInt()
    }


    /**
     * Set up with a ViewPager.

     */

    fun setViewPager(viewPager: ViewPager, publicPageCount: Int) {

        // Stores the pager and page count, then builds the dots from the adapter's current count.
        viewpager = viewPager
        this.pageCount = publicPageCount
        this.currentPosition = viewPager.currentItem % pageCount
        createDots(viewPager)

        // Removing before adding keeps repeated setViewPager calls from registering this listener
        // twice.
        viewpager!!.removeOnPageChangeListener(this)
        viewpager!!.addOnPageChangeListener(this)

        // Since currentPosition already equals this position, both restyle steps hit the same dot
        // and the selected style, applied last, wins.
        onPageSelected(currentPosition % this.pageCount)
    }

    /**
     * Deselects the dot at currentPosition and selects the one at position modulo pageCount.
     * Example: pageCount 3, moving to item 5 from item 4 deselects dot 1 and selects dot 2.
     * Nothing happens when the adapter is missing or empty.
     */
    override fun onPageSelected(position: Int) {

        viewpager!!.adapter?.let {

            if (viewpager!!.adapter!!.count <= 0) {
                return
            }

            val curPosition = position % pageCount
            val mCurrentItem = currentPosition % pageCount

            // Ending running animators snaps their previous targets to final values before
            // retargeting.
            if (unselectedAnimator!!.isRunning) {
                unselectedAnimator!!.end()
            }
            if (selectedAnimator!!.isRunning) {
                selectedAnimator!!.end()
            }
            // Animate old indicator
            getChildAt(mCurrentItem).let {
                it.setBackgroundResource(unselectedDrawableId)
                unselectedAnimator!!.setTarget(it)
                unselectedAnimator!!.start()
            }

            getChildAt(curPosition).let {
                it.setBackgroundResource(selectedDrawableId)
                selectedAnimator!!.setTarget(it)
                selectedAnimator!!.start()
            }

            currentPosition = position % pageCount
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Adds an extra listener to the stored pager, removing it first so it is not added twice;
     * throws if setViewPager has not run.
     */
    @Deprecated("")
    fun setOnPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener) {
        if (viewpager == null) {
            throw NullPointerException("can not find Viewpager , setViewPager first")
        }

        viewpager!!.removeOnPageChangeListener(onPageChangeListener)
        viewpager!!.addOnPageChangeListener(onPageChangeListener)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Maps t to |1 - t|, so over 0 to 1 the animation runs from its end values back to its start.
     */
    private inner class ReverseInterpolator : Interpolator {
        override fun getInterpolation(value: Float): Float {
            return Math.abs(1.0f - value)
        }
    }
}

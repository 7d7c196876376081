/*
 * Shows a full-screen answer-reward screen drawn behind a transparent status bar, pushes its close
 * button below that bar, wires close to back navigation, and fills a text line with the configured
 * coin amount.
 */
package com.ixbeno.ui.talks

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torririx.base.util.ex.statusBarHeight
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.parameters
import com.ixbeno.ui.base.EmptyActivity

class AnswerRewardActivity : EmptyActivity() {

    override val layoutId = R.layout.activity_answer_reward

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {

        // FLAG_LAYOUT_NO_LIMITS lets the window extend under the status bar, and the transparent
        // color lets the content show through it.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.statusBarColor = Color.TRANSPARENT

        super.initView(savedInstanceState)

        // Shift the close button below the status bar, since the layout draws behind it
        findViewById<TextView>(ViewIds.close).let {
            val lp = it.layoutParams as ConstraintLayout.LayoutParams
            // The new top margin is the current margin plus the status bar height, for example 16
            // px + 24 px = 40 px, with 0 used as the base if no margin is set.
            lp.topMargin = ((findViewById<TextView>(ViewIds.close).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?:0) + statusBarHeight()
            it.layoutParams = lp
        }

        findViewById<TextView>(ViewIds.close).setOnClickListener {
            onBackPressed()
        }

        // The configured coin amount fills the placeholder in the string resource.
        findViewById<TextView>(ViewIds.line2).text = getString(R.string.get_10, parameters.sudytalks_answer_receive_coins)
    }
}

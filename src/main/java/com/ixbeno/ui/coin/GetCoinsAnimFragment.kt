package com.ixbeno.ui.coin

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sudy.cougar.R
import com.torririx.base.util.ex.color

/**
 * Lies over the coin screens and shows the coins just earned or bought ("+20 coins"), fading out.
 * It takes no touches, so the screen below stays usable.
 */
class GetCoinsAnimFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            textSize = 32f
            setTextColor(R.color.c1.color)
            visibility = View.GONE
        }

    fun start(coins: String) {
        val text = view as? TextView ?: return
        text.text = "+$coins ${getString(R.string.coins)}"
        text.alpha = 1f
        text.visibility = View.VISIBLE
        text.animate().alpha(0f).setStartDelay(800).setDuration(700).withEndAction { text.visibility = View.GONE }.start()
    }
}

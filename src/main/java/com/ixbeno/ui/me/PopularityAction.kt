package com.ixbeno.ui.me

import androidx.fragment.app.Fragment
import com.ixbeno.ui.popularity.PopularityActivity
import org.jetbrains.anko.startActivity

/** The me tab's popularity row. */
fun popularityAction(fragment: Fragment) {
    fragment.requireContext().startActivity<PopularityActivity>()
}

/** The popularity row of a baby's me tab. */
fun babyPopularityAction(fragment: Fragment) = popularityAction(fragment)

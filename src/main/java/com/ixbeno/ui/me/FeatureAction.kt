package com.ixbeno.ui.me

import androidx.fragment.app.Fragment
import com.ixbeno.ui.feature.FeatureActivity
import org.jetbrains.anko.startActivity

/** The me tab's "Get featured" row. */
fun featureAction(fragment: Fragment) {
    fragment.requireContext().startActivity<FeatureActivity>()
}

package com.ixbeno.ui.find

import androidx.core.os.bundleOf
import com.ixbeno.ui.recommend.RecommendFragment

/** Users nearest to the signed-in user first, within the find filter; rows as the recommended lists show them. */
class NearbyFragment : RecommendFragment() {
    init {
        arguments = bundleOf("data" to TYPE)
    }

    companion object {
        const val TYPE = "nearby"
    }
}

package com.ixbeno.ui.find

import androidx.core.os.bundleOf
import com.ixbeno.ui.recommend.RecommendFragment

/** Users by their last time online, latest first; rows as the recommended lists show them. */
class OnlineFragment : RecommendFragment() {
    init {
        arguments = bundleOf("data" to TYPE)
    }

    companion object {
        const val TYPE = "online"
    }
}

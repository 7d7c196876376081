package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * One way to raise the popularity score: [type] "1" premium, "2" verification, "3" a complete
 * profile, "4" a moment, "5" being featured, "6" a story; [score] the points it gives and
 * [is_complete] "1" once it is done.
 */
data class PopularityItem(var type: String = "", var score: String = "", var is_complete: String = "0") : BaseContent()

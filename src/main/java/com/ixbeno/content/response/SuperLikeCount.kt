package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** Reply to using or buying super likes: the super likes left and (after buying) the coins left. */
data class SuperLikeCount(var super_like_count: String = "0", var coins_count: String = "0") : BaseContent()

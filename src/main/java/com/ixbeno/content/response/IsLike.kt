package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/**
 * Reply to liking or following a user: the new state, "1" for on. The like reply fills is_like,
 * the follow reply is_follow.
 */
data class IsLike(var is_like: String = "0", var is_follow: String = "0") : BaseContent()

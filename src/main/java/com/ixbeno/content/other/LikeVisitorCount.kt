package com.ixbeno.content.other

/**
 * New likes (like = true) or new visitors, with how many arrived. Read through getCount() and
 * getLike(), so the fields stay private.
 */
data class LikeVisitorCount(private val count: Int = 0, private val like: Boolean = false) {
    fun getCount(): Int = count

    fun getLike(): Boolean = like
}

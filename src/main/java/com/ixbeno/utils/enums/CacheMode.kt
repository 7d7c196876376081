package com.ixbeno.utils.enums

/** Where list paging starts. */
enum class CacheMode {
    DEFAULT;

    fun initialPage() = 1

    fun firstPage() = 1
}

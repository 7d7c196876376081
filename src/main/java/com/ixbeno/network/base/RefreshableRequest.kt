package com.ixbeno.network.base

/** A list request that pages: it can start again from the first page. */
interface RefreshableRequest<T> : BaseRequest2<T> {

    /** Whether it has more pages than the first. */
    fun supportsLoadMore(): Boolean

    /** Back to the first page. */
    fun reset()
}

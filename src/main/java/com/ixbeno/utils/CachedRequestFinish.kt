package com.ixbeno.utils

import com.adgvcxz.IMutation

/** A cached request finished; event is the request that finished. */
data class CachedRequestFinish(val event: Any) : IMutation

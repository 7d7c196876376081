package com.ixbeno.utils

import com.adgvcxz.IMutation

/** The companion service is closed (posted sticky). */
object CloseCompanion : IMutation

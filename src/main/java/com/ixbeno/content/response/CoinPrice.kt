package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** One coin pack on sale; the code reads none of its fields yet. */
class CoinPrice : BaseContent()

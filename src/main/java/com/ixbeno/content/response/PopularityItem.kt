package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** One popularity task row; the code reads none of its fields yet. */
class PopularityItem : BaseContent()

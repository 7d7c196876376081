package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** How many of one sugar a user got or sent. */
data class SugarDetail(var sugar_id: String = "", var sugar_num: String = "0") : BaseContent()

package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A sugar (gift) kind; flags are "1"/"0", the equal_to_* values numbers. */
data class Sugar(
    var sugar_id: String = "",
    var sugar_subject: String = "",
    var sugar_summary: String = "",
    var sugar_summary_bg: String = "",
    var sugar_big_pic: String = "",
    var equal_to_datum_num: String = "",
    var equal_to_coin_num: String = "",
    var is_datum_sugar: String = "0",
    var is_function_sugar: String = "0"
) : BaseContent()

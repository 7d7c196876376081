package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** One free-coin task; complete and need_complete_detail are "1"/"0", days_completed a number. */
data class Task(
    var task_id: String = "",
    var type: String = "",
    var title: String = "",
    var description: String = "",
    var coins: String = "0",
    var status: String = "",
    var days_completed: String = "0",
    var complete: String = "0",
    var need_complete_detail: String = "0"
) : BaseContent()

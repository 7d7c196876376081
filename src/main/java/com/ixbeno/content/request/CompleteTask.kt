package com.ixbeno.content.request

import com.ixbeno.content.RequestModel
import com.ixbeno.content.response.Success

/**
 * Claims the coins of a free-coin task.
 */
data class CompleteTask(val task_id: String) : RequestModel<Success>() {

    override val api_name: String = "complete_task"

    override fun response(): Class<Success> = Success::class.java
}

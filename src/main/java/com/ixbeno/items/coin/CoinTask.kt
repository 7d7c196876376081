package com.ixbeno.items.coin

import com.adgvcxz.IModel
import com.ixbeno.content.response.Task

/**
 * A free-coin task. status "1" marks a task done over several days (at most 3), of which
 * days_completed are done; type tells what completing it takes (see FreeCoinActivity).
 */
class CoinTask(private val task: Task) : IModel {
    val id get() = task.task_id
    val type get() = task.type
    val coins get() = task.coins
    val complete get() = task.complete == "1"
    val needCompleteDetail get() = task.need_complete_detail == "1"

    fun title() = task.title
    fun description() = task.description
    fun coinNumber() = "+${task.coins}"
    fun status() = task.status
    fun done() = complete
    fun daysCompleted() = task.days_completed.toIntOrNull() ?: 0
}

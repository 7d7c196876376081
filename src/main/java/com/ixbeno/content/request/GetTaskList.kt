/*
 * Requests the task list in the app's language, with each item parsed as Task.
 */
package com.ixbeno.content.request

import com.ixbeno.content.ListRequestModel
import com.ixbeno.content.response.Task
import com.ixbeno.utils.ex.appLanguage

data class GetTaskList(val language: String = appLanguage()) : ListRequestModel<Task>() {

    override val api_name: String = "task_list"

    override fun responseItem(): Class<Task> = Task::class.java

    /**
     * No mark is taken from any item in this list.
     */
    override fun lastMark(data: Task): Nothing? = null

}

/*
 * Pages the task list; while signed out, the request completes without items.
 */
package com.ixbeno.network.request

import com.ixbeno.content.request.GetTaskList
import com.ixbeno.content.response.Task
import com.ixbeno.network.base.BaseListRequest

class TaskListRequest : BaseListRequest<Task>(GetTaskList()) {

    override val isRequireLogin = true
}

/*
 * Wraps one free-coin Task as a list row whose model is a CoinTask built from it.
 */
package com.ixbeno.items.coin

import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.response.Task

class CoinTaskItem(task: Task) : RecyclerItemViewModel<CoinTask>() {
    override val initModel = CoinTask(task)
}

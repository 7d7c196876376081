/*
 * Wraps one formatted withdraw row as a recycler item's fixed model.
 */
package com.ixbeno.items.withdraw

import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel

class WithdrawViewModel(item: WithdrawItem) : RecyclerItemViewModel<WithdrawItem>() {
    override val initModel = item
}

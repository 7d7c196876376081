package com.ixbeno.items.withdraw

import com.adgvcxz.IModel

/** One withdraw history row as shown: time is already a formatted date. */
data class WithdrawItem(val time: String, val type: String, val count: String, val balance: String) : IModel

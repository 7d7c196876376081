/*
 * Maps a Transaction into a WithdrawItem. The timestamp is multiplied by 1000 before formatting,
 * and the other fields are copied over.
 */
package com.ixbeno.items.withdraw

import com.ixbeno.content.response.Transaction
import com.ixbeno.dateFormat

fun Transaction.toWithdrawModel(): WithdrawItem {
    return WithdrawItem(
        time = dateFormat.format(transaction_time.toLong() * 1000),
        type = type,
        count = count,
        balance = balance
    )
}

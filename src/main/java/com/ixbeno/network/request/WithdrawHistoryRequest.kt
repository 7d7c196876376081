/*
 * Pages the withdraw history transactions; the first page is cached, and signed out it sends
 * nothing.
 */
package com.ixbeno.network.request

import com.ixbeno.content.request.GetWithdrawHistory
import com.ixbeno.content.response.Transaction
import com.ixbeno.network.base.BaseListRequest

class WithdrawHistoryRequest : BaseListRequest<Transaction>(GetWithdrawHistory()) {

    override val isRequireLogin = true
}

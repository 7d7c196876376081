/*
 * Pages the user's orders; while signed out, nothing is sent and nothing answers.
 */
package com.ixbeno.network.request

import com.ixbeno.content.request.GetOrderList
import com.ixbeno.content.response.Order
import com.ixbeno.network.base.BaseListRequest

class OrderRequest : BaseListRequest<Order>(GetOrderList()) {

    override val isRequireLogin = true
}

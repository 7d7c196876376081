/*
 * Lists Order items from GetCompanionChatList, with BaseListRequest's behavior left unchanged.
 */
package com.ixbeno.network.request.order

import com.ixbeno.content.request.GetCompanionChatList
import com.ixbeno.content.response.Order
import com.ixbeno.network.base.BaseListRequest

class CompanionChatListRequest : BaseListRequest<Order>(GetCompanionChatList())

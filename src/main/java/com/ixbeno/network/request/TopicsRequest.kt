/*
 * Pages the topic list and caches page one; nothing is sent while signed out.
 */
package com.ixbeno.network.request

import com.ixbeno.content.request.GetTopics
import com.ixbeno.content.response.Topic
import com.ixbeno.network.base.BaseListRequest

class TopicsRequest : BaseListRequest<Topic>(GetTopics()) {

    override val isRequireLogin = true
}

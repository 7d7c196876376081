package com.ixbeno.network.request

import com.ixbeno.content.request.GetVisitorList
import com.ixbeno.content.response.VisitorUser

/** Who viewed the profile; [onCount] gets how many they are. */
class VisitorListRequest(onCount: (String) -> Unit) : CountedListRequest<VisitorUser>(GetVisitorList(), onCount)

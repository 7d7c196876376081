package com.ixbeno.network.request

import com.ixbeno.content.request.GetFollowMeList
import com.ixbeno.content.response.FollowMeUser

/** The users who follow the signed-in user; [onSuccess] gets how many they are. */
class ListRequest(onSuccess: (String) -> Unit) : CountedListRequest<FollowMeUser>(GetFollowMeList(), onSuccess)

package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A user in the follow lists; the code reads none of its fields yet. */
class FollowMeUser : BaseContent()

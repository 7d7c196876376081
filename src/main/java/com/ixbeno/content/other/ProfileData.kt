package com.ixbeno.content.other

import com.adgvcxz.IModel
import com.ixbeno.content.response.Moments
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile

/**
 * One row of a profile screen: exactly one of the three is set. stories holds the story item
 * models of the stories row.
 */
data class ProfileData(
    var profile: Pair<UserProfile, UserDetail>? = null,
    var stories: List<IModel>? = null,
    var moments: Moments? = null
)

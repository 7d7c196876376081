/*
 * A mutation: the follow state towards userId becomes isFollow.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class ToggleFollow(val userId: String, val isFollow: Boolean) : IMutation

package com.ixbeno.utils

import com.adgvcxz.IMutation

/** The viewer unlocked the videos of userId. */
data class UserProfileEvent(val userId: String) : IMutation

package com.ixbeno.utils

import com.adgvcxz.IMutation

/** The viewer unlocked the private images of userId. */
data class ViewSecretChanged(val userId: String) : IMutation

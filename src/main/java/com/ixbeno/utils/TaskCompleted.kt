package com.ixbeno.utils

import com.adgvcxz.IMutation

/**
 * Two instances with the same id are equal as data classes.
 */
data class TaskCompleted(val id: String) : IMutation

package com.ixbeno.utils

import com.adgvcxz.IMutation as i_2

/**
 * Two instances with the same id are equal as data classes.
 */
data class TaskCompleted(val id: String) : i_2

package com.ixbeno.utils

import com.adgvcxz.IMutation as i_2

/**
 * Languages and occupation travel together; both must be supplied.
 */
data class SetSkills(val languages: String, val occupation: String) : i_2

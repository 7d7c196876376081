package com.ixbeno.utils

import com.adgvcxz.IMutation as i_2

/**
 * show is a var, so changing it alters equals and hashCode.
 */
data class SetShowContactInfoDialog(var show: Boolean = false) : i_2

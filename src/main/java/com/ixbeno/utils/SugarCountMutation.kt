/*
 * A mutation carrying a sugar count as an integer.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class SugarCountMutation(val count: Int) : IMutation

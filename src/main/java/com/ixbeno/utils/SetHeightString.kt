/*
 * Mutation with a mutable height string, empty by default; reassigning it changes equality.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class SetHeightString(var height: String = "") : IMutation

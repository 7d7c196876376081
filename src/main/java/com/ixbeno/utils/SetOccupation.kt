/*
 * Mutation carrying an occupation; it can be built without arguments.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class SetOccupation(val occupation: String = "") : IMutation

/*
 * Mutation carrying an integer dx for the given user id.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class SetDx(val dx: Int, val userId: String) : IMutation

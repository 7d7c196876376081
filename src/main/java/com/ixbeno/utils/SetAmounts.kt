/*
 * Mutation carrying an amounts string, which is empty when built without arguments.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class SetAmounts(val amounts: String = "") : IMutation

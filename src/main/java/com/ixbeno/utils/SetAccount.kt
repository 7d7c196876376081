/*
 * Mutation carrying an account string, which is empty when built without arguments.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class SetAccount(val account: String = "") : IMutation

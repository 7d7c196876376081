package com.ixbeno.utils

import com.adgvcxz.IMutation as i_2

/**
 * The empty default lets SetAccount() be built without an account value.
 */
data class SetAccount(val account: String = "") : i_2

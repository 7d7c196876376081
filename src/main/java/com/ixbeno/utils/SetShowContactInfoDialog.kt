/*
 * Mutation with a mutable show flag, false when built without arguments.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class SetShowContactInfoDialog(var show: Boolean = false) : IMutation

/*
 * A mutation carrying the name to save.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class SaveNameEvent(val name: String) : IMutation

/*
 * A mutation carrying the description text to save.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class SaveDescriptionEvent(val description: String) : IMutation

/*
 * A mutation carrying the ideal date text to save.
 */
package com.ixbeno.utils

import com.adgvcxz.IMutation

data class SaveIdealDateEvent(val idealDate: String) : IMutation

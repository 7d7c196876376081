/*
 * The bank text to save; a plain class, not an IMutation.
 */
package com.ixbeno.utils

data class SaveBankEvent(val bank: String)

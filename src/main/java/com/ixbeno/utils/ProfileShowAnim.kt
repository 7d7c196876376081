/*
 * Wraps a number held as text and implements neither IMutation nor IEvent.
 */
package com.ixbeno.utils

data class ProfileShowAnim(val number: String)

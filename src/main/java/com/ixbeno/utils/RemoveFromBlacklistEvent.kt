/*
 * The id of the user taken off the blacklist.
 */
package com.ixbeno.utils

data class RemoveFromBlacklistEvent(val userId: String)

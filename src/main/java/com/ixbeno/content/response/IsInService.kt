/*
 * Holds the can_chat flag as a string, empty by default.
 */
package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

data class IsInService(var can_chat: String = "") : BaseContent()

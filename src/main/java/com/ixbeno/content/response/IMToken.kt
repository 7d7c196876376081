/*
 * Holds the chat token string, empty by default.
 */
package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

data class IMToken(var im_token: String = "") : BaseContent()

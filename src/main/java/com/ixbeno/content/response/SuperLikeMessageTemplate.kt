/*
 * One template text held in content, empty by default.
 */
package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

data class SuperLikeMessageTemplate(var content: String = "") : BaseContent()

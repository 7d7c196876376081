package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** success "1" means done. */
data class Success(var success: String = "") : BaseContent()

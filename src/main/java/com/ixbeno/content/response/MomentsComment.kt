package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

data class MomentsComment(var comment_id: String = "") : BaseContent()

package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** One news row about comments on my moments; the code reads none of its fields yet. */
class CommentsPushInfo : BaseContent()

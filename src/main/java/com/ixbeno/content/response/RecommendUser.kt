package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A user in the hot list; the code reads none of its fields yet. */
class RecommendUser : BaseContent()

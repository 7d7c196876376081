package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A moments topic (hashtag); the code reads none of its fields yet. */
class Topic : BaseContent()

package com.ixbeno.content.response

import com.ixbeno.content.BaseContent

/** A moments topic (hashtag). */
data class Topic(var hash_tag_id: String = "", var hash_tag: String = "") : BaseContent()

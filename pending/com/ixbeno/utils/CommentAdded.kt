package com.ixbeno.utils

import com.adgvcxz.f_2
import com.adgvcxz.i_2
import com.ixbeno.content.response.MomentsComment

/**
 * Pairs the comment with its momentsId; equality compares both fields.
 */
data class CommentAdded(val momentsId: String, val comment: MomentsComment) : i_2, f_2

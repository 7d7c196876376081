package com.ixbeno.utils

import com.adgvcxz.IEvent as f_2
import com.adgvcxz.IMutation as i_2
import com.ixbeno.content.response.MomentsComment

/**
 * Pairs the comment with its momentsId; equality compares both fields.
 */
data class CommentAdded(val momentsId: String, val comment: MomentsComment) : i_2, f_2

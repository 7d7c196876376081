package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation

/** The like state of an answer changes to isLike. */
data class LikeAnswerSuccess(val answerId: String, val isLike: Boolean) : IMutation, IEvent

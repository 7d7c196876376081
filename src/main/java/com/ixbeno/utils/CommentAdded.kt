/*
 * Mutation and event pairing a moments id with the added comment.
 */
package com.ixbeno.utils

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import com.ixbeno.content.response.MomentsComment

data class CommentAdded(val momentsId: String, val comment: MomentsComment) : IMutation, IEvent

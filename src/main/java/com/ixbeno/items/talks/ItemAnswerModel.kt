package com.ixbeno.items.talks

import android.os.Parcelable
import com.adgvcxz.IModel
import kotlinx.android.parcel.Parcelize

/**
 * One answer to a talk, as the answer lists send it. isAnonymous hides the author from everyone;
 * isAnonymousForType hides the author's profile from users of the other type.
 */
@Parcelize
data class ItemAnswerModel(
    val answerId: String,
    val userId: String,
    val avatar: String,
    val username: String,
    val baseInfo: String,
    val answer: String,
    val likeCount: String,
    val isLike: Boolean,
    val isAnonymous: Boolean,
    val isAnonymousForType: Boolean
) : IModel, Parcelable

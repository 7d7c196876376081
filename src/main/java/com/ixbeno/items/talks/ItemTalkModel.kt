/*
 * Holds one talk question for list items, with answerCount and haveAnswered left mutable, and is
 * Parcelable so it can be passed in an Intent or Bundle.
 */
package com.ixbeno.items.talks

import android.os.Parcelable
import com.adgvcxz.IModel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ItemTalkModel(  val talkId: String,
                    val talkQuestion: String,
                    val talkDes: String?,
                    val talkImage: List<String>,
                    val answerTime: String,
                    var answerCount: String,
                    var haveAnswered: Boolean) : IModel, Parcelable

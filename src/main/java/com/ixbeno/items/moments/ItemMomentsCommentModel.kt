/*
 * Holds one comment on a moment and lets it travel through an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must keep the same sequence: eight strings and three booleans stored as
 * ints of 1 or 0. ItemMomentsModel writes these records inline inside its own parcel, so any
 * change here shifts every field that follows its comment list.
 */
package com.ixbeno.items.moments

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.adgvcxz.IModel

@SuppressLint("ParcelCreator")
class ItemMomentsCommentModel
constructor(val commentId: String,
            val userId: String,
            val username: String,
            val avatar: String,
            val isAnonymous: Boolean,
            val content: String,
            val toUserId: String,
            val toUserName: String,
            val time: String,
            val writerIsAnonymous: Boolean,
            val isWriter: Boolean) : IModel, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // Fields are written in constructor order, so a new field must be added at the same position
    // in createFromParcel.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(commentId)
        dest.writeString(userId)
        dest.writeString(username)
        dest.writeString(avatar)
        dest.writeInt(if (isAnonymous) 1 else 0)
        dest.writeString(content)
        dest.writeString(toUserId)
        dest.writeString(toUserName)
        dest.writeString(time)
        dest.writeInt(if (writerIsAnonymous) 1 else 0)
        dest.writeInt(if (isWriter) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemMomentsCommentModel> = object : Parcelable.Creator<ItemMomentsCommentModel> {
            override fun createFromParcel(source: Parcel): ItemMomentsCommentModel {
                // Reads in exactly the order writeToParcel wrote, turning each int back into a
                // boolean where any nonzero value means true.
                return ItemMomentsCommentModel(
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readInt() != 0,
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readInt() != 0,
                        source.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ItemMomentsCommentModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}

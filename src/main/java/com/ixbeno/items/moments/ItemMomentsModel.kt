/*
 * Describes one post in the moments feed, including author, text, images, likes, a comment
 * preview, video, ad and hashtag data, and flattens it to and from an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel form one fixed sequence. It holds strings, booleans
 * as 1/0 ints and the image string list, then a count followed by each nested
 * ItemMomentsCommentModel written inline, then the remaining fields. Any reordering or added field
 * must change both sides identically, or every later read is misaligned.
 */
package com.ixbeno.items.moments

import android.os.Parcel
import android.os.Parcelable
import com.adgvcxz.IModel

open class ItemMomentsModel
/**
 * comments, commentCount, isLike, likeCount and canSeeVideo are vars that can be updated after
 * construction, and the rest are fixed. showLike and showComment are private and, in this class,
 * used only when parceling.
 */
constructor(open val id: String,
            open val userId: String,
            open val avatar: String,
            open val daddy: Boolean,
            open val username: String,
            open val vip: Boolean,
            open val verify: Boolean,
            open val baseInfo: String,
            open val content: String,
            open val images: MutableList<String>,
            open val distance: String,
            open val time: String,
            open var comments: List<ItemMomentsCommentModel>,
            open var commentCount: Int,
            open var isLike: Boolean,
            open var likeCount: Int,
            open val rightVip: Boolean,
            private val showLike: Boolean,
            private val showComment: Boolean,
            open val isTop: Boolean,
            open val location: String,
            open val isVideo: Boolean,
            open val videoUrl: String,
            open var canSeeVideo: Boolean,
            open val isAd:Boolean,
            open val adUrl: String,
            open val isRecommend: Boolean,
            open val hashTagId: String,
            open val hashTag: String): IModel, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(userId)
        dest.writeString(avatar)
        dest.writeInt(if (daddy) 1 else 0)
        dest.writeString(username)
        dest.writeInt(if (vip) 1 else 0)
        dest.writeInt(if (verify) 1 else 0)
        dest.writeString(baseInfo)
        dest.writeString(content)
        dest.writeStringList(images)
        dest.writeString(distance)
        dest.writeString(time)
        // The comment list is written as its size followed by each comment's own fields inline, so
        // createFromParcel must read the count before the comments; an empty list writes just 0.
        dest.writeInt(comments.size)
        comments.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeInt(commentCount)
        dest.writeInt(if (isLike) 1 else 0)
        dest.writeInt(likeCount)
        dest.writeInt(if (rightVip) 1 else 0)
        dest.writeInt(if (showLike) 1 else 0)
        dest.writeInt(if (showComment) 1 else 0)
        dest.writeInt(if (isTop) 1 else 0)
        dest.writeString(location)
        dest.writeInt(if (isVideo) 1 else 0)
        dest.writeString(videoUrl)
        dest.writeInt(if (canSeeVideo) 1 else 0)
        dest.writeInt(if (isAd) 1 else 0)
        dest.writeString(adUrl)
        dest.writeInt(if (isRecommend) 1 else 0)
        dest.writeString(hashTagId)
        dest.writeString(hashTag)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemMomentsModel> = object : Parcelable.Creator<ItemMomentsModel> {
            override fun createFromParcel(source: Parcel): ItemMomentsModel {
                // Every value is read into a local in written order before the constructor runs,
                // because the parcel can only be consumed sequentially.
                val postId = source.readString()
                val userId = source.readString()
                val avatar = source.readString()
                val daddy = source.readInt() != 0
                val username = source.readString()
                val vip = source.readInt() != 0
                val verify = source.readInt() != 0
                val baseInfo = source.readString()
                val content = source.readString()
                // createStringArrayList reads back the list written by writeStringList as a new
                // ArrayList.
                val images = source.createStringArrayList()
                val distance = source.readString()
                val time = source.readString()
                val size = source.readInt()
                val comments = mutableListOf<ItemMomentsCommentModel>()
                // Rebuilds exactly size comments through the comment CREATOR. A count of 2, for
                // example, consumes two records of eleven values each before commentCount is read.
                repeat(size) {
                    comments.add(ItemMomentsCommentModel.CREATOR.createFromParcel(source))
                }
                val commentCount = source.readInt()
                val isLike = source.readInt() != 0
                val likeCount = source.readInt()
                val rightVip = source.readInt() != 0
                val showLike = source.readInt() != 0
                val showComment = source.readInt() != 0
                val top = source.readInt() != 0
                val location = source.readString()
                val video= source.readInt() != 0
                val videoUrl = source.readString()
                val canSeeVideo= source.readInt() != 0
                val ad = source.readInt() != 0
                val adUrl = source.readString()
                val recommend = source.readInt() != 0
                val hashTagId = source.readString()
                val hashTag = source.readString()

                // Always constructs the base type, so an ItemAdMomentsModel read back from a
                // parcel becomes an ItemMomentsModel with the same field values, isAd included.
                return ItemMomentsModel(
                        postId,
                        userId,
                        avatar,
                        daddy,
                        username,
                        vip,
                        verify,
                        baseInfo,
                        content,
                        images,
                        distance,
                        time,
                        comments,
                        commentCount,
                        isLike,
                        likeCount,
                        rightVip,
                        showLike,
                        showComment,
                        top,
                        location,
                        video,
                        videoUrl,
                        canSeeVideo,
                        ad,
                        adUrl,
                        recommend,
                        hashTagId,
                        hashTag
                )
            }

            override fun newArray(size: Int): Array<ItemMomentsModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}

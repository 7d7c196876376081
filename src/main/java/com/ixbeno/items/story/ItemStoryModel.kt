/*
 * Turns a server story into the values the story player shows, and lets that model go through a
 * Parcel. The constructor parses and formats the server's fields once. writeToParcel and
 * createFromParcel must keep the same field order.
 */
package com.ixbeno.items.story

import android.os.Parcel
import android.os.Parcelable
import com.adgvcxz.IModel
import com.ixbeno.content.response.Story
import com.ixbeno.utils.ex.formatTime

/** A story as its player shows it: the video, its cover and size, its author and like. */
class ItemStoryModel(
    val storyId: String,
    val userId: String,
    val videoUrl: String,
    val imageUrl: String,
    val width: Int,
    val height: Int,
    val avatar: String,
    val username: String,
    val time: String,
    val text: String,
    var isLike: Boolean
) : IModel, Parcelable {

    /**
     * The server sends width and height as strings, and one that does not parse (for example "")
     * becomes 0. The time is formatted here, so a parcelled model carries the text already
     * formatted.
     */
    constructor(story: Story) : this(
        story.story_id, story.user_id, story.video_url, story.image_url,
        story.width.toIntOrNull() ?: 0, story.height.toIntOrNull() ?: 0,
        story.avatar, story.username, story.create_time.formatTime(), story.text, story.is_like == "1"
    )

    /**
     * The order of writes must match the reads in createFromParcel: four strings, two ints, four
     * strings, then the like flag as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(storyId, userId, videoUrl, imageUrl).forEach(dest::writeString)
        dest.writeInt(width)
        dest.writeInt(height)
        listOf(avatar, username, time, text).forEach(dest::writeString)
        dest.writeInt(if (isLike) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ItemStoryModel> {
        /**
         * Fields are read back in the order they were written, and a like flag of 1 becomes true.
         */
        override fun createFromParcel(p: Parcel) = ItemStoryModel(
            p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!, p.readInt(), p.readInt(),
            p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!, p.readInt() == 1
        )

        override fun newArray(size: Int) = arrayOfNulls<ItemStoryModel>(size)
    }
}

package com.ixbeno.items.moments

import com.ixbeno.content.response.Moments
import com.ixbeno.content.response.MomentsComment
import com.ixbeno.content.response.ageFrom
import com.ixbeno.utils.MomentsHelper

/** A moment row of the moments lists and of a profile. */
class ItemMomentsViewModel(model: ItemMomentsModel) : ItemMomentsReducer<ItemMomentsModel>(model)

/** Whether an event about [model] concerns the moment of this row. */
fun matchesMoment(model: ItemMomentsModel, current: ItemMomentsModel) = model.id == current.id

/** A comment as its row shows it; [writerId] is the moment's writer, "" when unknown. */
fun toCommentModel(comment: MomentsComment, writerId: String) = with(comment) {
    ItemMomentsCommentModel(comment_id, user_id, realname, avatar, is_anonymous == "1", content, to_user_id,
            to_user_name, create_time, writer_is_anonymous == "1", writerId.isNotEmpty() && user_id == writerId)
}

/** The row of a moment; comments the user hid are left out. */
fun Moments.toItemViewModel(): ItemMomentsViewModel {
    val hidden = MomentsHelper.getHiddenMomentsComments()
    val baseInfo = listOf(ageFrom(birthday_timestamp).takeIf { it > 0 }?.toString() ?: "", city)
            .filter { it.isNotEmpty() }.joinToString(" / ")
    return ItemMomentsViewModel(ItemMomentsModel(moment_id, user_id, avatar, type == "d", realname, is_vip == "1",
            is_verify == "2", baseInfo, content, images.toMutableList(), distance, create_time,
            final_comments.filter { it.comment_id !in hidden }.map { toCommentModel(it, user_id) },
            comments_count.toIntOrNull() ?: 0, is_like == "1", likes_count.toIntOrNull() ?: 0, false, true, true,
            is_top == "1", location, video_url.isNotEmpty(), video_url, can_see_video == "1", false, "",
            is_recommend == "1", hash_tag_id, hash_tag))
}

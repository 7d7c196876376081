package com.ixbeno.items.profile

import com.adgvcxz.IModel

/**
 * The profile header: [images] are the pager's (type, value) pages (see ProfileViewModel), video
 * the profile video, isUnlocked whether the private pages may be seen; the rest the relation
 * between the viewer and this user.
 */
class ProfileAvatarModel(
    val userId: String,
    val baby: Boolean,
    var images: List<Pair<Int, String>>,
    val video: String,
    var liked: Boolean,
    val premium: Boolean,
    var isUnlocked: Boolean,
    var isFollow: Boolean,
    val isLikeMe: Boolean,
    val isSuperLiked: Boolean,
    val isSuperLikeMe: Boolean,
    var isLikeMutual: Boolean
) : IModel

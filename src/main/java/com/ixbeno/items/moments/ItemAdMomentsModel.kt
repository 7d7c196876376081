/*
 * Builds a moments-feed advertisement by passing fixed values to the general post model: id "-1",
 * isAd true, the localized advertisement label as baseInfo, and empty or zero user, likes,
 * comments, video and hashtag fields.
 */
package com.ixbeno.items.moments

import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R

class ItemAdMomentsModel
constructor(avatar: String, username: String, content: String, adUrl: String, images: MutableList<String>)
    : ItemMomentsModel(
        "-1",
        "",
        avatar,
        false,
        username,
        false,
        false,
        ResourceUtils.getString(R.string.advertisement),
        content,
        images,
        "",
        "",
        mutableListOf(),
        0,
        false,
        0,
        false,
        false,
        false,
        false,
        "",
        false,
        "",
        false,
        true,
        adUrl,
        false,
        "",
        ""
)

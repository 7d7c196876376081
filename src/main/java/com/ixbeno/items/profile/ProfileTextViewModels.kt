package com.ixbeno.items.profile

import com.torririx.base.item.BaseItemTextView
import com.torririx.base.item.ItemViewModel
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.dateFormat

// The one-text rows of a profile; the screen adds a row only when its text is not empty.

/** The user's own words (signature). */
class ProfileSignViewModel(user: UserProfile) : ItemViewModel(user.signature)

class ProfileSignItemView : BaseItemTextView<ProfileSignViewModel>(R.layout.item_profile_text)

/** The ideal date the user describes. */
class ProfileNormalInfoViewModel(detail: UserDetail) : ItemViewModel(detail.ideal_date)

class ItemProfileNormalInfoView : BaseItemTextView<ProfileNormalInfoViewModel>(R.layout.item_profile_text)

/** Where the user lives, e.g. "LA, CA, US". */
class ItemProfileLocationViewModel(user: UserProfile) : ItemViewModel(user.city())

class ItemProfileLocationView : BaseItemTextView<ItemProfileLocationViewModel>(R.layout.item_profile_text)

/** When the user joined; regist_date is in seconds and empty when the user hides it. */
class ProfileJoinDateViewModel(detail: UserDetail) : ItemViewModel(detail.regist_date.toLongOrNull()
        ?.let { String.format(R.string.joined_on.string, dateFormat.format(it * 1000)) } ?: "")

class ItemProfileJoinDateView : BaseItemTextView<ProfileJoinDateViewModel>(R.layout.item_profile_text)

/** The title above the user's moments. */
class ProfileMomentsViewModel : ItemViewModel(R.string.moments.string)

class ItemProfileMomentsView : BaseItemTextView<ProfileMomentsViewModel>(R.layout.item_profile_title)

package com.ixbeno.items.profile

import com.torririx.base.item.BaseItemTextView
import com.torririx.base.item.ItemViewModel
import com.sudy.cougar.R

/** A section title of a profile (about me, story...). */
open class ProfileInfoViewModel(title: String) : ItemViewModel(title)

class ItemProfileInfoView : BaseItemTextView<ProfileInfoViewModel>(R.layout.item_profile_title)

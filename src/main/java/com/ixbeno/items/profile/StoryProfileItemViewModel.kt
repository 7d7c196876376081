package com.ixbeno.items.profile

import com.torririx.base.util.ex.getString
import com.sudy.cougar.R

/**
 * The localized story title is resolved once, when the item is constructed.
 */
class StoryProfileItemViewModel : ProfileItemViewModel(getString(R.string.story))

/*
 * Profile info item titled with the story string resource.
 */
package com.ixbeno.items.profile

import com.torririx.base.util.ex.ResourceUtils.getString
import com.sudy.cougar.R

class StoryProfileItemViewModel : ProfileInfoViewModel(getString(R.string.story))

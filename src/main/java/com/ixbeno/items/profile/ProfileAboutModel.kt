/*
 * Section title for the about block: blank when the signature, ideal date and city are all empty,
 * otherwise the about_me string.
 */
package com.ixbeno.items.profile

import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile

class ProfileAboutModel(user: UserProfile, detail: UserDetail) : ProfileInfoViewModel(
    if (user.signature.isEmpty() && detail.ideal_date.isEmpty() && user.city().isEmpty())  "" else ResourceUtils.getString(R.string.about_me)
)

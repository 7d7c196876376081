/*
 * Maps a contact-type code string to the mipmap icon for that contact method. Codes "1" to "7"
 * each get their own icon, and any other code falls back to the phone icon.
 */
package com.ixbeno.utils.enums

import com.sudy.cougar.R

class ContactIcons {
    companion object {
        fun getIconRes(type: String): Int =
            when (type) {
                "1" -> R.mipmap.ic_profile_contact_email
                "2" -> R.mipmap.ic_profile_contact_instagram
                "3" -> R.mipmap.ic_profile_contact_kik
                "4" -> R.mipmap.ic_profile_contact_snapchat
                "5" -> R.mipmap.ic_profile_contact_skype
                "6" -> R.mipmap.ic_profile_contact_wechat
                "7" -> R.mipmap.ic_profile_contact_qq
                else -> R.mipmap.ic_profile_contact_phone
            }
    }
}

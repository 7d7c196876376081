package com.ixbeno.utils

/** Keys of the app's own preferences that other code (the IM set-up) reads too. */
object PrefKeys {
    /** IMUtil.init reads this flag in the "sudy" preferences before starting the IM. */
    fun getPrivacyAcceptedKey() = "Agree ID"
}

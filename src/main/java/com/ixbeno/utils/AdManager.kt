package com.ixbeno.utils

import android.app.Activity
import com.sudy.cougar.R
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string

/** Ads (plain or rewarded): no ad network is reachable here, so no ad is ever ready. */
object AdManager {
    fun hasAd(rewarded: Boolean = false) = false

    /** [onWatched] runs once an ad was watched through; with no ad the user is told so. */
    fun showAd(activity: Activity, rewarded: Boolean, onWatched: () -> Unit) {
        if (!hasAd(rewarded)) ShowFailedToast(R.string.no_ad_available.string).post()
    }
}

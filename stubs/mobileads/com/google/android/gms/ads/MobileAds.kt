// Stand-in for Google Mobile Ads (com.google.android.gms.ads; no served version has the app-open
// API the code calls). An ad service is not rebuilt here: no ad is ever filled, so the app's
// no-ad path runs.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
        // Nothing to set up: no ad is ever served.
    }
}

/** What an ad is asked with. */
class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

/** Why an ad did not load. */
class LoadAdError(code: Int, message: String, domain: String, val responseInfo: String?) : AdError(code, message, domain)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError?) {}
    open fun onAdShowedFullScreenContent() {}
}

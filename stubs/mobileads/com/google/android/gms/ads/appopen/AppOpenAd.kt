// Stand-in for Google Mobile Ads' app-open ad (com.google.android.gms.ads.appopen): every load
// ends in "no fill", so no ad is shown.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class AppOpenAd {

    abstract fun show(activity: Activity, callback: FullScreenContentCallback)

    abstract class AppOpenAdLoadCallback {
        open fun onAppOpenAdLoaded(ad: AppOpenAd) {}
        open fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3

        /** Answers on the main thread, as a real load would, with no ad. */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, orientation: Int, callback: AppOpenAdLoadCallback) {
            Handler(Looper.getMainLooper()).post {
                callback.onAppOpenAdFailedToLoad(LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads", null))
            }
        }
    }
}

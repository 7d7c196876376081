package app.chandan.aoa

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import app.chandan.aoa.base.BaseAdManager
import app.chandan.aoa.delay.DelayConfig
import app.chandan.aoa.delay.DelayType
import app.chandan.aoa.log.AdLogger

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Lifecycle observer that tries to show a cached app open ad on every ON_START and keeps one ad
 * preloaded.
 */
class AppOpenManager : BaseAdManager(), LifecycleObserver {

    lateinit var adRequest: AdRequest
    var orientation: Int = 0
    lateinit var adUnitId: String

    private fun createFullScreenCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {

            override fun onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdAvailable() returns false.
                setAppOpenAd(null)
                setShowing(false)
                // Must follow setAppOpenAd(null); otherwise preloadAd() would still see the
                // dismissed ad and return without loading.
                preloadAd()
            }

            /**
             * Called when fullscreen content failed to show.
             *
             * @param adError the error.
             */
            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                AdLogger.error("Ad Failed To Show Full-Screen Content: ${adError?.message}")
            }

            /**
             * Called when fullscreen content showed the ad.
             * Set the flag that the ad is being shown to avoid displaying multiple.
             */
            override fun onAdShowedFullScreenContent() {
                setShowing(true)
            }
        }


    }

    private fun loadAd() {
        setLoadCallback(object : AppOpenAd.AppOpenAdLoadCallback() {
            /**
             * Called when an app open ad has loaded.
             *
             * @param ad the loaded app open ad.
             */
            override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                setAppOpenAd(ad)
                setLoadTime(System.currentTimeMillis())
                AdLogger.debug("Ad Loaded")
            }

            /**
             * Called when an app open ad has failed to load.
             *
             * @param loadAdError the error.
             */
            override fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {
                AdLogger.error("Ad Failed To Load, Reason: ${loadAdError.responseInfo}")
            }
        }
        )
        // adRequest and adUnitId must be assigned before this runs; reading an unset lateinit
        // throws.
        AppOpenAd.load(getApplication(), adUnitId, adRequest, orientation, getLoadCallback())
    }

    private fun showAdIfAvailable() {

        // Shows only when no ad is on screen, one is cached and the initial delay has elapsed.
        if (!isShowingAd() && isAdAvailable() && isInitialDelayOver()) {
            getAppOpenAd()?.run {
                show(getCurrentActivity(), createFullScreenCallback())
            }
        } else {
            if (!isInitialDelayOver()) AdLogger.debug("The Initial Delay period is not over yet.")
            // Preloads unless the delay type is DAYS and the delay is still running, so day-based
            // delays hold off loading until they end.
            if (getInitialDelay().getDelayType() != DelayType.DAYS || getInitialDelay().getDelayType() == DelayType.DAYS && isInitialDelayOver()) preloadAd()
        }
    }

    private fun preloadAd() {
        // A cached ad blocks a new load, so only one ad is held at a time.
        if (isAdAvailable()) return

        loadAd()

        AdLogger.debug("A pre-cached Ad was not available, loading one.")
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        // Delay tracking runs before the show check so isInitialDelayOver() reflects this start;
        // it is skipped when no initial delay is configured.
        if (getInitialDelay() != DelayConfig.NONE) trackInitialDelay()
        showAdIfAvailable()
    }
}

package app.chandan.aoa.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.chandan.aoa.delay.DelayConfig
import com.google.android.gms.ads.appopen.AppOpenAd
import com.torririx.base.BaseApplication

/**
 * What an app-open ad manager keeps: the loaded ad and when it loaded, whether one is on screen,
 * the activity in front, and the delay after the first start before any ad shows.
 */
abstract class BaseAdManager : Application.ActivityLifecycleCallbacks {

    private var appOpenAd: AppOpenAd? = null
    private var showing = false
    private var loadTime = 0L
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null
    private var initialDelay = DelayConfig.NONE

    init {
        getApplication().registerActivityLifecycleCallbacks(this)
    }

    fun getApplication(): Application = BaseApplication.shared

    fun getCurrentActivity(): Activity = currentActivity!!

    fun getAppOpenAd() = appOpenAd

    fun setAppOpenAd(ad: AppOpenAd?) {
        appOpenAd = ad
    }

    fun isShowingAd() = showing

    fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    fun getLoadTime() = loadTime

    fun setLoadTime(time: Long) {
        loadTime = time
    }

    fun getLoadCallback() = loadCallback!!

    fun setLoadCallback(callback: AppOpenAd.AppOpenAdLoadCallback) {
        loadCallback = callback
    }

    /** An ad is kept for at most four hours after it loaded. */
    fun isAdAvailable() = appOpenAd != null && System.currentTimeMillis() - loadTime < 4 * 3600_000L

    fun getInitialDelay() = initialDelay

    fun setInitialDelay(delay: DelayConfig) {
        initialDelay = delay
    }

    private val prefs get() = getApplication().getSharedPreferences("app_open_ad", 0)

    /** Remembers the first start, from which the initial delay runs. */
    fun trackInitialDelay() {
        if (!prefs.contains(FIRST_START)) prefs.edit().putLong(FIRST_START, System.currentTimeMillis()).apply()
    }

    fun isInitialDelayOver() =
        System.currentTimeMillis() - prefs.getLong(FIRST_START, System.currentTimeMillis()) >= initialDelay.toMillis()

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity == activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    private companion object {
        const val FIRST_START = "first_start"
    }
}

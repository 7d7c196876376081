/*
 * Starts app-wide services when the process is created: the IM layer in every process and, only in
 * the main process, ads, remote parameters, the migration check, image picker styling, price
 * lists, location and Adjust. Network calls are RxJava streams, and all their subscriptions are
 * collected in disposables. The parameters and migration results are not returned to a caller;
 * they are sent out as events through post or postStick. isMainProcess decides this split, so any
 * other process runs only IMUtil.init.
 */
package com.ixbeno

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import app.chandan.aoa.AppOpenManager
import com.adgvcxz.addTo
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.torririx.base.BaseApplication
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.postStick
import com.torririx.picker.ImagePicker
import com.sudy.cougar.R
import com.ixbeno.content.request.GetMigrate
import com.ixbeno.content.request.GetParameters
import com.ixbeno.content.response.Parameters
import com.ixbeno.network.request.purchase.VipPriceRequest
import com.ixbeno.network.request.purchase.SugarRequest
import com.ixbeno.network.request.purchase.SuperLikePriceRequest
import com.ixbeno.utils.AddressManager
import com.ixbeno.utils.CloseCompanion
import com.ixbeno.utils.FileManager
import com.ixbeno.utils.OpenCompanion
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.app
import com.ixbeno.utils.location.LocationHelper
import com.ixbeno.utils.rong.IMUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.rong.imkit.utils.SystemUtils

class SudyApplication : BaseApplication() {
    /**
     * Holds every subscription started in onCreate. It is created on first access, which is the
     * first addTo call.
     */
    val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    override fun onCreate() {
        super.onCreate()
        // This runs before the process check, so it is the only setup that also happens in
        // processes other than the main one.
        IMUtil.init(this)
        if (isMainProcess()) {
            AddressManager.load()
            FileManager.initFiles()
            MobileAds.initialize(this)
            // The app-open ad, tried each time the app comes to the front.
            ProcessLifecycleOwner.get().lifecycle.addObserver(AppOpenManager().apply {
                adUnitId = getString(R.string.app_open_ad_unit_id)
                adRequest = AdRequest.Builder().build()
            })
            // The result goes to ParametersCallback, which stores it globally and posts the
            // companion open or closed event.
            GetParameters().request().catchError(false).subscribe(ParametersCallback).addTo(disposables)
            // Status "1" is sent with post and "2" with postStick; any other status sends nothing.
            GetMigrate().request().catchError(false).subscribe {
                when (it.status) {
                    "1" -> it.post()
                    "2" -> it.postStick()
                }
            }.addTo(disposables)
            ImagePicker.primaryColor = ContextCompat.getColor(this, R.color.c4)
            ImagePicker.backgroundColor = ContextCompat.getColor(this, R.color.c3)
            ImagePicker.accentColor = ContextCompat.getColor(this, R.color.c1)
            ImagePicker.navBarColor = ContextCompat.getColor(this, R.color.c1)
            ImagePicker.fileProviderAuthority = "com.sudy.cougar.FileProvider"
            // Only the view and path of the loader's six arguments are used; the other four are
            // ignored.
            ImagePicker.imageLoader = { view, path, _, _, _, _ -> GlideBuilder(view, path).load() }
            // Unlike the colors above, this one is resolved through the color extension on the
            // resource id instead of ContextCompat.
            ImagePicker.selectedColor = R.color.c55.color
            ImagePicker.application = app()

            // The three price requests are subscribed with no callbacks, so nothing here reads
            // their results; any effect comes from inside requestList.
            SugarRequest.requestList()
                    .subscribe()
                    .addTo(disposables)

            VipPriceRequest.requestList()
                    .subscribe()
                    .addTo(disposables)

            SuperLikePriceRequest.requestList()
                    .subscribe()
                    .addTo(disposables)

            LocationHelper.startLocation()
            initAdjust()
            FileManager.clearFiles()
        }
    }

    private fun initAdjust() {
        val config = AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)
        config.setLogLevel(LogLevel.SUPRESS)
        config.setOnAttributionChangedListener { }
        Adjust.onCreate(config)
        // Adjust.onCreate must run before these callbacks are registered, because they forward
        // activity resume and pause to Adjust for session tracking.
        registerActivityLifecycleCallbacks(ActivityLifecycleObserver())
    }

    /**
     * Only resume and pause are forwarded to Adjust; every other callback is empty.
     */
    class ActivityLifecycleObserver : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * An Android app's default process is named after its package, so a match means this is the
     * main process. Any process declared with another name returns false.
     */
    override fun isMainProcess(): Boolean {
        val info = applicationInfo
        val processName = io.rong.imkit.utils.SystemUtils.getCurProcessName(applicationContext)
        return info.packageName == processName
    }


    /**
     * The global parameters is replaced before the event is sent, so handlers can read the new
     * values. If companion_is_close equals "1", CloseCompanion is posted; any other value posts
     * OpenCompanion.
     */
    private object ParametersCallback : Consumer<Parameters> {
        override fun accept(parameters: Parameters) {
            com.ixbeno.parameters = parameters
            if (com.ixbeno.parameters.companion_is_close == "1") {
                CloseCompanion.postStick()
            } else {
                OpenCompanion.postStick()
            }
        }

    }

}

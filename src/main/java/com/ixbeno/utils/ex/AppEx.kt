package com.ixbeno.utils.ex

import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import android.provider.Settings
import androidx.core.os.ConfigurationCompat
import com.adgvcxz.addTo
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixbeno.SudyApplication
import com.ixbeno.utils.rong.IMUtil
import com.torririx.base.BaseApplication
import com.torririx.base.util.AppPrefs
import java.util.UUID

fun app(): SudyApplication = BaseApplication.shared as SudyApplication

fun appContext(): Application = BaseApplication.shared

/** The language sent to the server: "zh-Hans" for simplified Chinese, else the language code. */
fun appLanguage(): String {
    val locale = ConfigurationCompat.getLocales(appContext().resources.configuration)[0]
    val traditional = locale.script == "Hant" || locale.country in listOf("TW", "HK", "MO")
    return if (locale.language == "zh" && !traditional) "zh-Hans" else locale.language
}

/** The device's ANDROID_ID; without one, a random id made once and kept in the app's preferences. */
@SuppressLint("HardwareIds")
fun deviceUdid(): String {
    Settings.Secure.getString(appContext().contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotEmpty() }?.let { return it }
    return AppPrefs.getString("udid").ifEmpty { UUID.randomUUID().toString().also { AppPrefs.edit().putString("udid", it).apply() } }
}

/** Starts what waits for the privacy agreement: the IM, and its connection for a signed-in user. */
fun refreshApp() {
    IMUtil.init(app())
    IMUtil.connectIfLoggedIn().subscribe().addTo(app().disposables)
}

/** The "accelerated" (CDN) setting: 1 on, 2 off, 0 never chosen. */
var isCdn: Int
    get() = AppPrefs.getInt2("isCdn", 0)
    set(value) = AppPrefs.edit().putInt("isCdn", value).apply()

/** Logs this event name to the app's analytics. */
fun String.logEvent(params: Bundle? = null) = FirebaseAnalytics.getInstance(appContext()).logEvent(this, params)

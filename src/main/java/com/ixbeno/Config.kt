/*
 * Holds app-wide settings as top-level properties. URLs are chosen by language. Server parameters
 * are restored from an encrypted file cache at startup and written back to that cache on every
 * assignment. The privacy-accepted flag is persisted in shared preferences and triggers an app
 * refresh when set. A two-letter country code is worked out from the SIM, then the network, then
 * the locale. The tapit tuning values are parsed from the current parameters on each read, with
 * fixed fallbacks.
 */
package com.ixbeno

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.google.gson.Gson
import com.torririx.base.util.AppPrefs
import com.ixbeno.content.request.GetParameters
import com.ixbeno.content.response.Parameters
import com.ixbeno.network.AesCipher
import com.ixbeno.utils.CacheManager
import com.ixbeno.utils.PrefKeys
import com.ixbeno.utils.ex.appContext
import com.ixbeno.utils.ex.appLanguage
import com.ixbeno.utils.ex.refreshApp
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.InvocationTargetException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

val appId = "330651"

val gson = Gson()

private val supportedLanguages = arrayListOf("zh", "ja", "en", "es", "fr", "de", "pt", "ru")

private val ageBreakpoints = arrayListOf(3, 8, 13, 18)

// Protocol & help URLs
val privacyUrl =
    if (isChineseSimplified) {
        "https://www.app.example/privacy"
    } else {
        "https://cdn.app.example/protocol/privacy_app.html"
    }

/**
 * Like privacyUrl and faqUrl, this is chosen once, when the file's properties are initialized, so
 * a later language change does not update it; isChineseSimplified, by contrast, is recomputed on
 * every read.
 */
val termsUrl =
    if (isChineseSimplified) {
        "https://www.app.example/terms"
    } else {
        "https://cdn.app.example/protocol/termofuse_app.html"
    }

val faqUrl =
    if (isChineseSimplified)
        "https://cdn.app.example/protocol/FAQ_zh.html"
    else
        "https://cdn.app.example/protocol/FAQ_app.html"

val isChineseSimplified
    get() = appLanguage() == "zh-Hans"

val isJapanese get() = Locale.getDefault().language == "ja"

/**
 * The hash is computed on first access only and then reused.
 */
private val KeyHash by lazy { keyHashInitializer() }

/**
 * Locale.US keeps the digits and format the same on every device locale.
 */
val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

/**
 * Finds the cache file from the GetParameters cache's directory and key, then AES-decrypts it with
 * CacheManager's key and IV and parses the JSON. It returns null when the file is absent, and also
 * on any failure, after deleting the entry so later startups do not retry it.
 */
private fun loadCachedParameters(): Parameters? {
    return GetParameters().cache.let {
        val path = CacheManager.getCacheDir(it.dirName)
        // If the key has no file name, a random UUID name is used; that file will not exist, so
        // the function returns null.
        val sign = CacheManager.fileName(it.key) ?: UUID.randomUUID().toString()
        val sFile = File(path, sign)
        try {
            if (!sFile.exists()) return null
            val stream = FileInputStream(sFile)
            val byte = stream.use { s -> ByteArray(s.available()).also { s.read(it) } }
            val key = CacheManager.aesKey()
            val iv = CacheManager.aesIv()
            val ac = AesCipher(key, iv).decrypt(byte)
            val content = String(ac)
            val cached = Gson().fromJson(content, Parameters::class.java)
            return cached
        } catch (ex: Exception) {
            CacheManager.delete(it.dirName, it.key)
            ex.printStackTrace()
        }
        null
    }
}

/**
 * Initialization does not go through the setter, so a value loaded from the cache is not saved
 * again. Each later assignment, even of an equal value, rewrites the cache.
 */
var parameters: Parameters = loadCachedParameters() ?: Parameters()
    set(value) {
        field = value
        GetParameters().cache.save(value) // 更新缓存
    }


var isPrivacyAccepted: Boolean = AppPrefs.prefs.getBoolean(PrefKeys.getPrivacyAcceptedKey(), false)
    set(value) {
        field = value
        // apply() writes the preference asynchronously; the in-memory field is already updated
        // before refreshApp() runs.
        AppPrefs.prefs.edit().putBoolean(PrefKeys.getPrivacyAcceptedKey(), value).apply()
        refreshApp()
    }

// Maps the CDMA home operator's MCC to a country code
private val countryFromMcc: String?
    @SuppressLint("PrivateApi")
    get() {
        // Reads the CDMA home operator through reflection and keeps its first three digits as the
        // MCC, e.g. "310260" gives 310, which maps to "US".
        try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getMethod("get", String::class.java)
            val result = (get.invoke(systemProperties, "ro.cdma.home.operator.numeric") as String).substring(0, 3)
            // An MCC not listed here falls through to null, as do a short or non-numeric value,
            // which raise the caught IndexOutOfBounds and NumberFormat exceptions.
            when (result.toInt()) {
                204 -> return "NL"
                232 -> return "AT"
                247 -> return "LV"
                255 -> return "UA"
                262 -> return "DE"
                283 -> return "AM"
                310, 311, 312, 316 -> return "US"
                330 -> return "PR"
                414 -> return "MM"
                434 -> return "UZ"
                450 -> return "KR"
                455 -> return "MO"
                460 -> return "CN"
                619 -> return "SL"
                634 -> return "SD"
            }
        } catch (ignored: ClassNotFoundException) {
        } catch (ignored: NoSuchMethodException) {
        } catch (ignored: IllegalAccessException) {
        } catch (ignored: InvocationTargetException) {
        } catch (ignored: NullPointerException) {
        } catch (ignored: IndexOutOfBoundsException) {
        } catch (ignored: NumberFormatException) {
        }
        return null
    }

/**
 * This is recomputed on every read, in this order: SIM ISO, then network ISO (taken from the MCC
 * table on CDMA phones), then the first configured locale's country, then "us". Only two-letter
 * values are accepted, and results are lowercased, e.g. no SIM and network "DE" gives "de".
 */
val countryCode: String
    get() {
        val telephonyManager = appContext().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (telephonyManager != null) {
            val simCountryIso = telephonyManager.simCountryIso
            if (simCountryIso != null && simCountryIso.length == 2) { // SIM country code is available
                return simCountryIso.toLowerCase(Locale.US)
            }
            // CDMA devices take the country from the home operator
            val networkCountryIso = if (telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_CDMA) countryFromMcc else telephonyManager.networkCountryIso
            if (networkCountryIso != null && networkCountryIso.length == 2) { // network country code is available
                return networkCountryIso.toLowerCase(Locale.US)
            }
        }
        // On API 24 and later, the first entry of the locale list is used; older versions read the
        // single configuration locale.
        val country = if (Build.VERSION.SDK_INT >= 24) appContext().resources.configuration.locales.get(0).country else appContext().resources.configuration.locale.country
        return if (country != null && country.length == 2) country.toLowerCase(Locale.US) else "us"
    }

/**
 * This and the getters below parse their parameter on each read; an empty or non-numeric value
 * falls back to the default, e.g. "abc" gives 10.
 */
val tapitInterval // 点按间隔时间
    get() = parameters.tapit_interval.toIntOrNull() ?: 10

val tapitSkimThroughTimesOld // 点按滑过次数
    get() = parameters.tapit_skim_through_times_old.toIntOrNull() ?: 20

val tapitCountPerTime // 一次最多刷
    get() = parameters.tapit_cout_per_time.toIntOrNull() ?: 10

val tapitSkimThroughTimesNew // 点按滑过次数
    get() = parameters.tapit_skim_through_times_new.toIntOrNull() ?: 10

val tapitSkimThroughTimesVip // vip 滑过次数
    get() = parameters.tapit_skim_through_times_vip.toIntOrNull() ?: 20

/**
 * The key hash of the app's signing certificate (Base64 of its SHA-1), as Facebook sign-in knows
 * the app by; empty when the signature cannot be read.
 */
@SuppressLint("PackageManagerGetSignatures")
private fun keyHashInitializer(): String = try {
    @Suppress("DEPRECATION")
    appContext().packageManager.getPackageInfo(appContext().packageName, android.content.pm.PackageManager.GET_SIGNATURES)
        .signatures?.firstOrNull()
        ?.let { android.util.Base64.encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest(it.toByteArray()), android.util.Base64.NO_WRAP) }
        ?: ""
} catch (e: Exception) {
    ""
}

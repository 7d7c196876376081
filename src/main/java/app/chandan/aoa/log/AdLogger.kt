package app.chandan.aoa.log

import android.util.Log

/** The log of the app-open ad manager. */
object AdLogger {
    fun debug(message: String) {
        Log.d("AppOpenAd", message)
    }

    fun error(message: String) {
        Log.e("AppOpenAd", message)
    }
}

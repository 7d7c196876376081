package app.log

import android.util.Log

/** The app's debug log. */
object Logger {
    fun debug(message: String) {
        Log.d("Sudy", message)
    }
}

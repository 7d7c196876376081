package com.torririx.base

import android.app.Application
import android.content.Context

/**
 * The application's base: it makes itself reachable (shared, context) before any subclass code
 * runs, since the app's globals read preferences and caches when they first load.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        shared = this
        super.onCreate()
    }

    /** True in the app's own process; false in a helper process (IM, push). */
    open fun isMainProcess(): Boolean = true

    companion object {
        lateinit var shared: BaseApplication
            private set

        val context: Context
            get() = shared.applicationContext
    }
}

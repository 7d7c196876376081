package com.torririx.base.util

/**
 * The app's own preferences, not tied to a user: PreferenceStore's shared default file.
 */
object AppPrefs : PreferenceStore(null)

// Stand-in for the Flashbar library (com.andrognito.flashbar): where a bar is put.
package com.andrognito.flashbar.util

import android.app.Activity
import android.view.ViewGroup

/** The activity's decor view, which a bar is laid over; null without an activity or window. */
fun getRootView(activity: Activity?): ViewGroup? = activity?.window?.decorView as? ViewGroup

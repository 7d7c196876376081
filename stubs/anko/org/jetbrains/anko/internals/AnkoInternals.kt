// Stand-in for Anko commons (org.jetbrains.anko, not served by any registry here): the members the
// project calls, written from its callers.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {

    /** An intent for [activity] with each pair put as an extra of its own type. */
    fun createIntent(context: Context, activity: Class<out Any>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(context, activity)
        // Unlike Anko, this puts float, double, char and short arrays, and arrays of element types
        // other than String or Parcelable, as Serializable, and it throws
        // IllegalArgumentException, not AnkoException, for an unsupported value.
        for ((key, value) in params) {
            @Suppress("UNCHECKED_CAST")
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Array<*> -> when {
                    value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String>)
                    value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<Parcelable>)
                    else -> intent.putExtra(key, value as Serializable)
                }
                is IntArray -> intent.putExtra(key, value)
                is LongArray -> intent.putExtra(key, value)
                is BooleanArray -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return intent
    }

    fun internalStartActivity(context: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        context.startActivity(createIntent(context, activity, params))
    }
}

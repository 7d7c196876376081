/*
 * Opens a private SharedPreferences file on first use and offers typed getters with defaults.
 * Writes go either through the raw editor from edit or through the chaining PreferenceEditor from
 * edit2. Every read and edit goes through prefs, and a write takes effect only after apply or
 * commit is called on the editor.
 */
package com.torririx.base.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.torririx.base.BaseApplication

open class PreferenceStore(private val prefsName: String?) {

    @SuppressLint("CommitPrefEdits")
    fun edit2() = PreferenceEditor(prefs.edit())

    @SuppressLint("CommitPrefEdits")
    fun edit(): SharedPreferences.Editor = prefs.edit()

    fun getBoolean(prefKeyResID: String, defaultValue: Boolean = false) = prefs.getBoolean(prefKeyResID, defaultValue)

    fun getInt2(prefKeyResID: String, defaultValue: Int) = prefs.getInt(prefKeyResID, defaultValue)

    fun getLong(prefKeyResID: String, defaultValue: Long = 0L) = prefs.getLong(prefKeyResID, defaultValue)

    private var sharedPreferences: SharedPreferences? = null

    // opened on first access; without a name the shared default file is used
    val prefs: SharedPreferences
        get() {
            if (sharedPreferences == null) {
                // For a name "x" the file is the package name followed by "_x_preferences". A null
                // name selects a fixed file name instead.
                sharedPreferences = if (prefsName == null) {
                    BaseApplication.shared.getSharedPreferences("sudy", Context.MODE_PRIVATE)
                } else {
                    BaseApplication.shared.getSharedPreferences(
                        BaseApplication.shared.packageName + "_" + prefsName + "_preferences", Context.MODE_PRIVATE
                    )
                }
            }
            // The !! holds because the branch above assigns the field whenever it was still null.
            return sharedPreferences!!
        }

    /**
     * The trailing elvis makes the result a non-null String even if the lookup returns null.
     */
    fun getString(prefKeyResID: String, defaultValue: String = "") = prefs.getString(prefKeyResID, defaultValue) ?: ""

    fun getStringSet2(
        prefKeyResID: String,
        defaultValue: Set<String> = emptySet()
    ) =
        prefs.getStringSet(prefKeyResID, defaultValue) ?: emptySet()


    /**
     * Each put returns this editor so calls can be chained, as in edit2().putInt("k",
     * 1).putBoolean("b", true).apply(). Nothing is written until apply or commit is called.
     */
    class PreferenceEditor(private val mSPEditor: SharedPreferences.Editor) {
        fun putBoolean(prefKeyResID: String, value: Boolean) = apply { mSPEditor.putBoolean(prefKeyResID, value) }
        fun putInt(prefKeyResID: String, value: Int) = apply { mSPEditor.putInt(prefKeyResID, value) }
        fun putLong(prefKeyResID: String, value: Long) = apply { mSPEditor.putLong(prefKeyResID, value) }
        fun putString(prefKeyResID: String, value: String) = apply { mSPEditor.putString(prefKeyResID, value) }
        fun putStringSet(
            prefKeyResID: String,
            value: Set<String>
        ) =
            apply { mSPEditor.putStringSet(prefKeyResID, value) }

        // apply writes without waiting. commit blocks until the write is done and throws away its
        // boolean result.
        fun apply() = mSPEditor.apply()
        fun commit() {
            mSPEditor.commit()
        }
    }

}

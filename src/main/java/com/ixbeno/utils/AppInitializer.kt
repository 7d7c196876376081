package com.ixbeno.utils

import com.ixbeno.gson
import com.torririx.base.util.AppPrefs

/**
 * The sign-up draft: what was entered before the account exists. It is kept in the app's
 * preferences, so a restarted app goes back to the form.
 */
object AppInitializer {
    /** Birthday is in ms; Long.MIN_VALUE means none was picked. */
    class Profile(
        var type: String = "", var sexOrientation: String = "", var sex: String = "",
        var realname: String = "", var greetingWords: String = "", var avatar: String = "",
        var country: String = "", var state: String = "", var city: String = "",
        var birthday: Long = Long.MIN_VALUE
    )

    private const val KEY = "registerDraft"

    var profile: Profile = AppPrefs.getString(KEY).takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, Profile::class.java) } ?: Profile()
        private set

    private fun save(change: Profile.() -> Unit) {
        profile.change()
        AppPrefs.edit().putString(KEY, gson.toJson(profile)).apply()
    }

    /** "d" or "b": the kind of member signing up. */
    fun setType(type: String) = save { this.type = type }

    fun setSexualAndGender(sexOrientation: String, sex: String) = save {
        this.sexOrientation = sexOrientation
        this.sex = sex
    }

    fun saveBirthday(birthday: Long) = save { this.birthday = birthday }

    fun saveLocation(country: String, state: String, city: String) = save {
        this.country = country
        this.state = state
        this.city = city
    }

    fun saveUsername(realname: String) = save { this.realname = realname }

    fun saveGreetingWords(greetingWords: String) = save { this.greetingWords = greetingWords }

    fun saveAvatar(avatar: String) = save { this.avatar = avatar }

    /** The draft still knows who signs up; without a type the sign-up starts over. */
    fun canContinue() = profile.type.isNotEmpty()

    fun reset() {
        profile = Profile()
        AppPrefs.edit().remove(KEY).apply()
    }
}

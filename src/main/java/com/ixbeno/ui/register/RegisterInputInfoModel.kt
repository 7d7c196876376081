/*
 * Holds the values of the register info form, each defaulting to the stored profile, and works out
 * on construction how complete the form is. A companion flag shared by all instances lets only the
 * first instance count the filled fields. Every later instance marks itself complete from the
 * birthday alone. Equality, hash and text form cover the nine constructor values but not the
 * counters or flags.
 */
package com.ixbeno.ui.register

import com.adgvcxz.IModel
import com.ixbeno.utils.AppInitializer

class RegisterInputInfoModel(var birthday: Long = AppInitializer.profile.birthday,
                             var country: String = AppInitializer.profile.country,
                             var state: String = AppInitializer.profile.state,
                             var city: String = AppInitializer.profile.city,
                             val income: String = "",
                             val education: String = "",
                             var avatar: String = AppInitializer.profile.avatar,
                             var username: String = AppInitializer.profile.realname,
                             var greetingWords: String = AppInitializer.profile.greetingWords) : IModel {
    companion object {
        /**
         * Shared by every instance and set to true at the end of each init; this class only ever
         * sets it to true, so it decides which branch later instances take.
         */
        var inputStarted = false
            set(value) {
                field = value
            }
    }

    /**
     * Counts which of birthday, country, avatar and username are filled; state, city, income,
     * education and greeting words are not counted. It stays 0 for any instance built after the
     * flag was set.
     */
    var filledFieldCount = 0
    var complete = false

    /**
     * Assigned only inside init and only on the first-instance branch, so later instances keep it
     * false.
     */
    var ready = false
        private set(value) {
            field = value
        }

    init {
        // Only the first model counts the filled fields; later ones check the birthday alone
        if (!inputStarted) {
            if (birthday > Long.MIN_VALUE) {
                filledFieldCount++
            }
            if (country.isNotEmpty()) {
                filledFieldCount++
            }
            if (avatar.isNotEmpty()) {
                filledFieldCount++
            }
            if (username.isNotEmpty()) {
                filledFieldCount++
            }
            // Needs all four counted fields. For example, birthday, country and avatar set with an
            // empty username gives a count of 3, so complete and ready stay false.
            complete = filledFieldCount >= 4 && avatar.isNotEmpty()
            ready = filledFieldCount >= 4 && avatar.isNotEmpty()
        } else {
            // Only the birthday is tested here, so a later instance can be complete with an empty
            // avatar or username.
            complete = birthday > Long.MIN_VALUE
        }
        inputStarted = true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegisterInputInfoModel) return false
        if (birthday != other.birthday) return false
        if (country != other.country) return false
        if (state != other.state) return false
        if (city != other.city) return false
        if (income != other.income) return false
        if (education != other.education) return false
        if (avatar != other.avatar) return false
        if (username != other.username) return false
        if (greetingWords != other.greetingWords) return false
        return true
    }

    /**
     * Combines the same nine values that equals compares, so models that are equal also hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = birthday.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + income.hashCode()
        result = 31 * result + education.hashCode()
        result = 31 * result + avatar.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + greetingWords.hashCode()
        return result
    }

    override fun toString(): String {
        return "RegisterInputInfoModel(birthday=$birthday, country=$country, state=$state, city=$city, income=$income, education=$education, avatar=$avatar, username=$username, greetingWords=$greetingWords)"
    }
}

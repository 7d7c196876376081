/*
 * Holds a profile's languages string. Equality and hashing use only that string, so two models
 * with the same text compare equal. toString prints the label ItemProfileServiceLanguagesModel.
 */
package com.ixbeno.items.profile

import com.adgvcxz.IModel

class ProfileLanguagesModel(val languages: String) : IModel {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileLanguagesModel) return false

        if (languages != other.languages) return false

        return true
    }

    override fun hashCode(): Int {
        return languages.hashCode()
    }

    override fun toString(): String {
        return "ItemProfileServiceLanguagesModel(languages=$languages)"
    }
}

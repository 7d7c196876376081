/*
 * Holds one row's data: a user id and that user's companion services. Two instances are equal when
 * both the userId and the services list are equal.
 */
package com.ixbeno.items.profile

import com.adgvcxz.IModel
import com.ixbeno.content.response.Service

class ProfileServiceModel(val userId: String, val services: List<Service>) : IModel {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileServiceModel) return false

        if (userId != other.userId) return false
        if (services != other.services) return false

        return true
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        // This uses the usual 31-multiplier combination over the same two fields as equals, so
        // equal models hash alike.
        result = 31 * result + services.hashCode()
        return result
    }

    override fun toString(): String {
        return "ItemProfileScrollServiceModel(userId=$userId, services=$services)"
    }
}

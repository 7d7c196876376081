/*
 * Builds the services row model once from the user detail, using an empty list when
 * companion_services is null; initModel always returns that instance.
 */
package com.ixbeno.items.profile

import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.response.UserDetail

class ProfileServiceViewModel(userId: String, detail: UserDetail) : RecyclerItemViewModel<ProfileServiceModel>() {

    private val serviceModel = ProfileServiceModel(userId, detail.companion_services ?: emptyList())

    override val initModel: ProfileServiceModel get() {
        return serviceModel
    }

}

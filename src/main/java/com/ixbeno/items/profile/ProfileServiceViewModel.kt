package com.ixbeno.items.profile

import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel as h_2
import com.ixbeno.content.response.UserDetail

class ProfileServiceViewModel(userId: String, detail: UserDetail) : h_2<ProfileServiceModel>() {

    /**
     * A null companion_services becomes an empty list, so the model never holds null.
     */
    private val serviceModel = ProfileServiceModel(userId, detail.companion_services ?: emptyList())

    override val initModel: ProfileServiceModel get() {
        return serviceModel
    }

}

package com.ixbeno.items.profile

import com.adgvcxz.recyclerviewmodel.RecyclerViewModel
import com.ixbeno.content.response.UserDetail

class ServiceLanguagesViewModel(user:UserDetail) : RecyclerViewModel<ProfileLanguagesModel>() {

    /**
     * A missing companion_language becomes an empty string, so the model never holds null.
     */
    private val languageModel = ProfileLanguagesModel(user.companion_language?:"")

    override fun initialModel(): ProfileLanguagesModel {
       return  languageModel
    }

}

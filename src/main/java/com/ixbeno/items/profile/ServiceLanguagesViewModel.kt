/*
 * Wraps the detail's companion_language, or an empty string when null, in one model that initModel
 * always returns.
 */
package com.ixbeno.items.profile

import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.response.UserDetail

class ServiceLanguagesViewModel(user:UserDetail) : RecyclerItemViewModel<ProfileLanguagesModel>() {

    private val languageModel = ProfileLanguagesModel(user.companion_language?:"")

    override val initModel: ProfileLanguagesModel get() {
       return  languageModel
    }

}

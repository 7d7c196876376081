/*
 * Row data that a companion item binds; status holds the code that the binder switches on.
 */
package com.ixbeno.companion.item

import com.adgvcxz.IModel

data class ItemCompanionModel(
        val userId: String,
        val avatar: String,
        val name: String,
        val age: Int,
        val voiceLength: String,
        val status: String
) : IModel

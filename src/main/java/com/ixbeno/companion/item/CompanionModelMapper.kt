/*
 * Flattens a Companion response into an ItemCompanionModel, taking age from age() and voiceLength
 * from voice.
 */
package com.ixbeno.companion.item

import com.ixbeno.content.response.Companion

fun Companion.toItemModel(): ItemCompanionModel {
    return ItemCompanionModel(
            userId = user_id,
            avatar = avatar,
            name = realname,
            age = this.age(),
            voiceLength = voice.voice_length,
            status = status
    )
}

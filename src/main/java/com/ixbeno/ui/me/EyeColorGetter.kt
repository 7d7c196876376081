/*
 * Returns the eye_color field of an UpdateInfo unchanged, as a reusable function object.
 */
package com.ixbeno.ui.me

import com.ixbeno.content.request.UpdateInfo

import kotlin.jvm.functions.Function1

internal object EyeColorGetter : Function1<UpdateInfo, String> {
    override fun invoke(update: UpdateInfo): String {
        return update.eye_color
    }
}

/*
 * Shows a looking-for value in the host activity's looking TextView, replacing some stored values
 * with other labels before translation.
 */
package com.ixbeno.ui.me

import android.widget.TextView

import com.ixbeno.ViewIds
import com.ixbeno.utils.Translator
import com.ixbeno.utils.LanguageUtil

import kotlin.Unit
import kotlin.jvm.functions.Function1

internal class LookingForSetter(
    private val host: EditProfileActivity
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        // An empty value and "Whatever Excites Me" both show the translated "Anything
        // interesting", and "Discreet Affair" shows "Long-term Relationship". Any other value is
        // translated as it is. Every branch writes to the same view, so only the label handed to
        // Translator differs.
        when (value) {
            "" -> {
                host.findViewById<TextView>(ViewIds.looking).text =
                    Translator.translateLookingFor("Anything interesting")
            }
            "Discreet Affair" -> {
                host.findViewById<TextView>(ViewIds.looking).text =
                    Translator.translateLookingFor("Long-term Relationship")
            }
            "Whatever Excites Me" -> {
                host.findViewById<TextView>(ViewIds.looking).text =
                    Translator.translateLookingFor("Anything interesting")
            }
            else -> {
                host.findViewById<TextView>(ViewIds.looking).text =
                    Translator.translateLookingFor(value)
            }
        }
    }
}

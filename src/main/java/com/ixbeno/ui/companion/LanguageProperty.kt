/*
 * Property delegate that mirrors each new language value into the companion screen's label and
 * save-button state.
 */
package com.ixbeno.ui.companion

import com.ixbeno.utils.ex.ChatTargetChecker.formatLanguages
import kotlinx.android.synthetic.main.activity_companion_language_occupation.*
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

// Shows the chosen language and refreshes whether saving is allowed.
class LanguageProperty(
    initialValue: String,
    private val activity: CompanionSkillActivity
) : ObservableProperty<String>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
        // The label holds formatLanguages' output, so the emptiness check below depends on that
        // formatted text rather than on the raw value.
        activity.language.text = formatLanguages(newValue)
        activity.save.isEnabled = activity.language.text.isNotEmpty() && activity.occupation.text.isNotEmpty()
    }
}

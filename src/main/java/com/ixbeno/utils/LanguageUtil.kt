package com.ixbeno.utils

import android.content.res.Resources
import com.ixbeno.utils.ex.appLanguage
import java.util.Locale

object LanguageUtil {
    fun applyLocale(resources: Resources, locale: Locale) {
        val config = resources.configuration
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /** Chinese and Japanese write dates in digits; other languages name the month. */
    fun isNumericDateFormat() = appLanguage() in listOf("zh-Hans", "zh", "ja")
}

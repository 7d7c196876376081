package com.ixbeno.utils

import android.content.res.Configuration
import com.ixbeno.utils.ex.appContext
import com.sudy.cougar.R
import com.torririx.base.util.ex.stringArray
import java.util.Locale

/**
 * Profile options travel as codes: the English entries of the string arrays. What is shown is the
 * entry at the same place in the user's language; an unknown code is shown as it is.
 */
object Translator {
    private val english by lazy {
        val config = Configuration(appContext().resources.configuration).apply { setLocale(Locale.ENGLISH) }
        appContext().createConfigurationContext(config).resources
    }

    fun codes(array: Int) = english.getStringArray(array).toList()

    private fun translate(code: String, array: Int) =
        codes(array).indexOf(code).let { if (it < 0) code else array.stringArray[it] }

    val bodyType get() = codes(R.array.body_type_arr)
    val drinking get() = codes(R.array.drinking_arr)
    val ethnicity get() = codes(R.array.ethnicity_arr)
    val eyeColor get() = codes(R.array.eye_color_arr)
    val hairColor get() = codes(R.array.hair_color_arr)
    val incomes get() = codes(R.array.income_arr)
    val liveStatus get() = codes(R.array.live_arr)
    val lookingFor get() = codes(R.array.looking_for_arr)
    val smoking get() = codes(R.array.smoking_arr)

    fun translatedLanguages() = codes(R.array.languages_arr)

    fun translateBodyType(code: String) = translate(code, R.array.body_type_arr)
    fun translateChildren(code: String) = translate(code, R.array.children_arr)
    fun translateDrinking(code: String) = translate(code, R.array.drinking_arr)
    fun translateEducation(code: String) = translate(code, R.array.education_arr)
    fun translateEthnicity(code: String) = translate(code, R.array.ethnicity_arr)
    fun translateEyeColor(code: String) = translate(code, R.array.eye_color_arr)
    fun translateHairColor(code: String) = translate(code, R.array.hair_color_arr)
    fun translateIncome(code: String) = translate(code, R.array.income_arr)
    fun translateLanguage(code: String) = translate(code, R.array.languages_arr)
    fun translateLiveStatus(code: String) = translate(code, R.array.live_arr)
    fun translateLookingFor(code: String) = translate(code, R.array.looking_for_arr)
    fun translateRelationship(code: String) = translate(code, R.array.relationship_arr)
    fun translateSmoking(code: String) = translate(code, R.array.smoking_arr)

    // Sugar names and summaries have no local table; the server sends them in the language the
    // request asks for.
    fun translateSubject(subject: String) = subject
    fun translateSummary(summary: String) = summary

    /** An empty or zero value: the server has none. */
    fun isUnset(value: String) = value.isEmpty() || value == "0"

    /** Empty, or the "prefer not to say" answer (the last income entry) as code or as shown. */
    fun isNoDisclosure(value: String) =
        value.isEmpty() || value == incomes.last() || value == R.array.income_arr.stringArray.last()
}

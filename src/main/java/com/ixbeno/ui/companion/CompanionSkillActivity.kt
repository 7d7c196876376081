/*
 * Lets the user pick a language and an occupation and sends both back as a SetSkills event.
 * Starting values arrive as the "data" and "data1" extras. Later values arrive as SetLanguage and
 * SetOccupation events, while the two rows open LanguagesActivity and EditTextActivity with the
 * current text. Save is enabled only while both labels are non-empty.
 */
package com.ixbeno.ui.companion

import android.content.Context
import android.os.Bundle
import com.adgvcxz.addTo
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.ui.me.EditTextActivity
import com.ixbeno.ui.profile.languages.LanguagesActivity
import com.ixbeno.utils.SetLanguage
import com.ixbeno.utils.SetOccupation
import com.ixbeno.utils.SetSkills
import kotlinx.android.synthetic.main.activity_companion_language_occupation.*
import org.jetbrains.anko.startActivity

class CompanionSkillActivity : EmptyActivity() {

    companion object {
        fun start(context: Context, language: String, occupation: String) {
            context.startActivity<CompanionSkillActivity>(
                "data" to language,
                "data1" to occupation
            )
        }
    }

    override val layoutId = R.layout.activity_companion_language_occupation

    private val initLanguage by lazy { intent.getStringExtra("data") ?: "" }
    private val initOccupation by lazy { intent.getStringExtra("data1") ?: "" }

    /**
     * Each assignment goes through LanguageProperty, which writes the formatted form to the
     * language label and re-checks save; this field keeps the unformatted value.
     */
    private var originLanguage by LanguageProperty("", this)

    override var pageTitle: String? = ""

    override fun initBinding() {
        SetLanguage::class.java.toObservable().subscribe {
            originLanguage = it.language
        }.addTo(disposables)
        SetOccupation::class.java.toObservable().subscribe {
            occupation.text = it.occupation
            // This is the same enable rule as LanguageProperty.afterChange, so either update path
            // leaves save consistent.
            save.isEnabled = language.text.isNotEmpty() && occupation.text.isNotEmpty()
        }.addTo(disposables)
    }

    override fun initView(savedInstanceState: Bundle?) {
        originLanguage = initLanguage
        occupation.text = initOccupation

        languageLayout.setOnClickListener {
            startActivity<LanguagesActivity>("data" to language.text, "data1" to 3, "data2" to false)
        }

        occupationLayout.setOnClickListener {
            startActivity<EditTextActivity>("data" to "occupation", "data1" to occupation.text, "data2" to false)
        }

        save.setOnClickListener {
            if (language.text.isEmpty() || occupation.text.isEmpty()) return@setOnClickListener
            // Sends the unformatted language kept in originLanguage, not the label's formatted
            // text.
            SetSkills(originLanguage, occupation.text.toString()).post()
            finish()
        }
    }

}

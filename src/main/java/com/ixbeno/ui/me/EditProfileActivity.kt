/*
 * Shows and edits the signed-in user's profile. The cached profile and user detail seed a
 * ProfileViewModel, and each field is bound to its row. Row clicks either open a list or date
 * dialog that pushes an action into the view model, or start another screen. Those screens report
 * back through event streams that rewrite userDetail, and each write is persisted to the
 * repository. Leaving the screen checks three required fields, then saves only when something
 * differs from the cached state, so openEditProfile must have filled both caches before the
 * activity is created.
 */
package com.ixbeno.ui.me

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.adgvcxz.addTo
import com.adgvcxz.bindTo
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.dp
import com.torririx.base.util.ex.recordPermission
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.stringArray
import com.torririx.base.util.ex.toBind
import com.torririx.base.util.ex.toObservable
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.network.request.login.LoginRequest
import com.ixbeno.content.request.ShowRegisterDate
import com.ixbeno.content.request.UpdateInfo
import com.ixbeno.content.response.SelfQuestion
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.dialog.SimpleDialog
import com.ixbeno.dialog.createMessageDialog
import com.ixbeno.network.request.ProfileCacheRequest
import com.ixbeno.network.request.UserProfileRequest
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.common.ChooseAddressActivity
import com.ixbeno.ui.contact.ContactInfoActivity
import com.ixbeno.ui.contact.SelectContactActivity
import com.ixbeno.ui.profile.languages.LanguagesActivity
import com.ixbeno.ui.profile.record.UploadRecordActivity
import com.ixbeno.utils.AddContactInfoEvent
import com.ixbeno.utils.AddQuestionEvent
import com.ixbeno.utils.CertifiedByServer
import com.ixbeno.utils.EditUnavaibleProfile
import com.ixbeno.utils.UserDetailRepository
import com.ixbeno.utils.Translator
import com.ixbeno.utils.UploadVoice
import com.ixbeno.utils.enums.ContactIcons
import com.ixbeno.utils.ex.PremiumDialogs.showDateDialog
import com.ixbeno.utils.ex.loading
import com.ixbeno.utils.ex.PremiumDialogs.showPremiumDialog
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import com.ixbeno.dateFormat
import io.reactivex.Observable
import kotlinx.android.synthetic.main.ac_edit_profile.*
import org.jetbrains.anko.startActivity
import timber.log.Timber
import top.defaults.drawabletoolbox.DrawableBuilder
import java.util.Calendar
import kotlin.properties.Delegates

class EditProfileActivity : BaseActivity<ProfileViewModel, UpdateInfo>() {

    companion object {
        /**
         * Returns a cold Observable, so nothing happens until the caller subscribes. With no
         * signed-in user id the filter emits nothing and no screen opens. When both the cached
         * profile and the user detail exist, the screen opens at once. Otherwise a profile request
         * runs first, and its result is mapped to Unit before the start. The two flags travel as
         * extras "data" and "data1", which the lazy fields read back.
         */
        fun openEditProfile(context: Context, available: Boolean = true, showTopBar: Boolean = false): Observable<Unit> {
            return (UserService.getUser()?.user_id ?: "").just()
                    .filter { it.isNotEmpty() }
                    .flatMap {
                        val profile = ProfileCacheRequest(UserService.getUser()?.user_id ?: "").readFromCache()
                        val detail = UserDetailRepository.getUserDetail(UserService.getUser()?.user_id ?: "")
                        if (profile != null && detail != null) {
                            Unit.just()
                        } else {
                            UserProfileRequest(it).requestList().loading().catchError().map { Unit }
                        }
                    }
                    .doOnNext {
                        context.startActivity<EditProfileActivity>("data" to available, "data1" to showTopBar)
                    }
        }
    }

    private var sexFilterChanged = false
    override val layoutId = R.layout.ac_edit_profile
    /**
     * Both caches are force-unwrapped during construction, so the activity may only be started
     * once they are filled, as openEditProfile arranges.
     */
    private var userProfile: UserProfile = ProfileCacheRequest(UserService.getUser()?.user_id
            ?: "").readFromCache()!!
    var userDetail: UserDetail = UserDetailRepository.getUserDetail(UserService.getUser()?.user_id
            ?: "")!!
        set(value) {
            field = value
            UserDetailRepository.save(UserService.getUser()?.user_id ?: "", value)
        }
    private var questions: List<SelfQuestion> by QuestionListProperty(null, emptyList(), this)

    private val available: Boolean by lazy { intent.getBooleanExtra("data", true) }
    private val showTopBar: Boolean by lazy { intent.getBooleanExtra("data1", true) }
    /**
     * The view model starts from the same profile and detail objects that onBackPressed later
     * wraps again in UpdateInfo. Equality between the two tells the screen whether anything was
     * edited.
     */
    override val viewModel = ProfileViewModel(UpdateInfo(userProfile, userDetail))
    private val fragment: EditProfileImageFragment by lazy { EditProfileImageFragment() }

    /**
     * Each entry pairs a clickable row and a selection callback with a title string and an array
     * resource. All callbacks here do nothing, so the picked index reaches the view model only
     * through PickProfileItem. The first row is income for type-D users and education for everyone
     * else.
     */
    private val popList by lazy {
        listOf((incomeLayout to { _: String, _: Int -> }) to ((if (UserService.isTypeD()) R.string.income else R.string.education) to (if (UserService.isTypeD()) R.array.income_arr else R.array.education_arr)),
                (relationshipLayout to { _: String, _: Int -> }) to (R.string.relationship to R.array.relationship_arr),
                (heightLayout to { _: String, _: Int -> }) to (R.string.height to R.array.height_arr),
                (bodyTypeLayout to { _: String, _: Int -> }) to (R.string.body_type to R.array.body_type_arr),
                (lookingLayout to { _: String, _: Int -> }) to (R.string.looking_for to R.array.looking_for_arr),
                (eyeColorLayout to { _: String, _: Int -> }) to (R.string.eye_color to R.array.eye_color_arr),
                (hairColorLayout to { _: String, _: Int -> }) to (R.string.hair_color to R.array.hair_color_arr),
                (ethnicityLayout to { _: String, _: Int -> }) to (R.string.ethnicity to R.array.ethnicity_arr),
                (liveLayout to { _: String, _: Int -> }) to (R.string.live_status to R.array.live_arr),
                (childrenLayout to { _: String, _: Int -> }) to (R.string.children to R.array.children_arr),
                (smokingLayout to { _: String, _: Int -> }) to (R.string.smoking to R.array.smoking_arr),
                (drinkingLayout to { _: String, _: Int -> }) to (R.string.drinking to R.array.drinking_arr))
    }

    /**
     * Holds the three contact slots. zip() against this list means that at most three contact
     * entries are ever drawn, and any extra entries are ignored.
     */
    private val icons by lazy {
        listOf<ImageView>(ac_edit_profile_contact_info_1,
                ac_edit_profile_contact_info_2,
                ac_edit_profile_contact_info_3)
    }

    /**
     * For example, city "Austin", state "Texas" and country "USA" first build "Austin, Texas, ".
     * setLength then drops the trailing ", ", and the country goes on a new line. The condition
     * guarantees at least one ", " was appended, so the trim never goes below zero. With both
     * state and city empty, the country is returned alone.
     */
    internal fun joinAddress(country: String, state: String, city: String): String = if (state.isNotEmpty() || city.isNotEmpty())
        buildString {
            if (city.isNotEmpty()) append("$city, ")
            if (state.isNotEmpty()) append("$state, ")
            setLength(length - 2)
            if (country.isNotEmpty()) append("\n$country")
        }
    else country

    /**
     * Splits on commas, skips empty pieces, and joins the translated names with "," and no space.
     * For example, "a,,b" becomes ",A,B" inside the builder, and the first comma is then removed.
     */
    private fun translateList(list: String): CharSequence = if (list.isEmpty()) ""
    else buildString {
        list.split(",").forEach {
            if (it.isNotEmpty())
                append(",${Translator.translateLanguage(it)}")
        }
    }.removePrefix(",")

    /**
     * Any selectable date makes the user between 18 and 80 years old as of today.
     */
    private fun showBirthdayPicker() {
        // the picked date goes into the view model's action stream
        showDateDialog(this,
                Calendar.getInstance().apply {
                    set(Calendar.YEAR, get(Calendar.YEAR) - 80)
                },
                Calendar.getInstance().apply {
                    set(Calendar.YEAR, get(Calendar.YEAR) - 18)
                },
                Calendar.getInstance().apply {
                    // The initial date is parsed from the shown birthday text, so that text must
                    // match dateFormat's pattern.
                    timeInMillis = dateFormat.parse(birthday.text.toString()).time
                })
                .map {
                    SetBirthday(it)
                }.bindTo(viewModel.action)
                .addTo(disposables)
    }

    /**
     * The picked index is looked up in the same array resource that filled the dialog, and the
     * array id is sent with it so the view model knows which field changed. lifecycleOwner ties
     * the dialog to this activity's lifecycle.
     */
    private fun showListDialog(pair: Pair<Pair<LinearLayout, (String, Int) -> Unit>, Pair<Int, Int>>) {
        MaterialDialog(this).show {
            title(res = pair.second.first)
            listItems(res = pair.second.second) { _, index, _ ->
                pair.first.second(resources.getStringArray(pair.second.second)[index], index)
                viewModel.action.onNext(PickProfileItem(pair.second.second, index))
            }
            lifecycleOwner(this@EditProfileActivity)
        }
    }

    override fun initBinding() {
        // Each add pairs a selector on the view model state with the code that writes it into a
        // view.
        viewModel.toBind(disposables) {
            add({ realname }, { name.text = this })
            add({ birthday }, { birthday.text = this })
            // For type-D users this row shows net assets, and for everyone else it shows
            // education. A value that Translator treats as no-disclosure is replaced by the
            // no_disclosure string.
            add({ if (UserService.isTypeD()) Translator.translateIncome(net_assets) else Translator.translateEducation(education) },
                    { income.text = if (Translator.isNoDisclosure(this)) R.string.no_disclosure.string else this })
            add({ occupation }, { occupation.text = this })
            add({ listOf(country, state, city) }, { address.text = joinAddress(this[0], this[1], this[2]) })
            add({ relationship }, { relationship.text = Translator.translateRelationship(this) })
            add({ height }, { height.text = this })
            add({ body_type }, { bodyType.text = Translator.translateBodyType(this) })
            add({ looking_for }, {
                // Two stored values are shown under different labels before translation.
                when (this) {
                    "Whatever Excites Me" -> looking.text = Translator.translateLookingFor("Anything interesting")
                    "Discreet Affair" -> looking.text = Translator.translateLookingFor("Long-term Relationship")
                    "" -> Translator.translateLookingFor("Anything interesting")
                    else -> looking.text = Translator.translateLookingFor(this)
                }
            })
            add({ eye_color }, { eyeColor.text = Translator.translateEyeColor(this) })
            add({ hair_color }, { hairColor.text = Translator.translateHairColor(this) })
            add({ ethnicity }, { ethnicity.text = Translator.translateEthnicity(this) })
            add({ live_status }, { live.text = Translator.translateLiveStatus(this) })
            add({ children_count }, { children.text = Translator.translateChildren(this) })
            add({ smoking }, { smoking.text = Translator.translateSmoking(this) })
            add({ drinking }, { drinking.text = Translator.translateDrinking(this) })
            add({ greeting_words }, { greetingWords.text = this })
            add({ signature }, { aboutMe.text = this })
            add({ ideal_date }, { idealDating.text = this })
            add({ language }, { language.text = translateList(this) })
        }
        // distinctUntilChanged skips repeated identical events. The handler redraws the voice row
        // and then copies the voice id, length and URL into userDetail, which also persists them.
        // The display branches repeat the initial setup further down, so keep both in step.
        UploadVoice::class.java.toObservable()
                .distinctUntilChanged()
                .subscribe {
                    if (it.voice.voice_id.isEmpty()) {
                        voiceImage.setImageResource(R.mipmap.ic_edit_profile_no_voice)
                        voiceText.setText(R.string.record)
                        voiceText.setTextColor(R.color.c1.color)
                    } else {
                        voiceImage.setImageResource(R.mipmap.ic_editprofile_recording_activation)
                        // Length is shown followed by a space and a double quote.
                        voiceText.text = it.voice.voice_length + " \""
                        voiceText.setTextColor(R.color.c4.color)
                    }
                    userDetail = userDetail.copy(voice_id = it.voice.voice_id,
                            voice_length = it.voice.voice_length,
                            voice_url = it.voice.voice_url)
                }
                .addTo(disposables)

        // The switch starts on whenever a registration date is stored.
        dateSwitch.isChecked = userDetail.regist_date.isNotEmpty()
        if (userDetail.voice_id.isEmpty()) {
            voiceImage.setImageResource(R.mipmap.ic_edit_profile_no_voice)
            voiceText.setText(R.string.record)
            voiceText.setTextColor(R.color.c1.color)
        } else {
            voiceImage.setImageResource(R.mipmap.ic_editprofile_recording_activation)
            voiceText.text = userDetail.voice_length + " \""
            voiceText.setTextColor(R.color.c4.color)
        }

        // All three slots are hidden first, so slots left over from a longer earlier list do not
        // stay visible. The add hint appears only when the new list is empty.
        AddContactInfoEvent::class.java.toObservable()
                .subscribe {
                    icons.forEach {
                        it.visibility = View.GONE
                    }
                    userDetail = userDetail.copy(contact_info = it.infos)
                    ac_edit_profile_contact_info_add.visibility = if (it.infos.isEmpty()) View.VISIBLE else View.GONE
                    it.infos.zip(icons).forEach {
                        it.second.visibility = View.VISIBLE
                        it.second.setImageResource(ContactIcons.getIconRes(it.first.contact_info_type))
                    }
                }
                .addTo(disposables)
        AddQuestionEvent::class.java.toObservable()
                .subscribe {
                    // A new list is assigned instead of mutating the old one, so the delegated
                    // property setter runs on every added question.
                    questions = questions.toMutableList().apply {
                        add(SelfQuestion(it.id, it.answer))
                    }
                }
                .addTo(disposables)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        supportActionBar?.title = R.string.edit_profile.string
        Timber.e("initView  $available")
        topBar.visibility = if (showTopBar) View.VISIBLE
        else View.GONE
        topBar.background = DrawableBuilder()
                .apply {
                    solidColor(Color.parseColor("#66FD8888"))
                    strokeWidth(2.dp.toInt())
                    strokeColor(R.color.c78.color)
                }
                .build()
        // The image-editing fragment's isModify flag also counts as an unsaved change in
        // onBackPressed.
        supportFragmentManager.beginTransaction()
                .replace(R.id.edit_profile_image_layout, fragment)
                .commit()
        // Each row in popList opens its own list dialog.
        popList.forEach {
            it.first.first.setOnClickListener { _ ->
                showListDialog(it)
            }
        }
        // Questions must be seeded before addQuestionLayout can be clicked, because that handler
        // reads this list.
        questions = userDetail.self_questions ?: emptyList()
        // This block runs after the popList loop, so its listener replaces the list dialog on the
        // income row. A verified type-D user with verify_type "daddy_income" gets a tip instead of
        // the picker.
        if (UserService.isTypeD() && UserService.isVerified() && UserService.getUser()?.verify_type == "daddy_income") {
            incomeLayout.setOnClickListener {
                createMessageDialog(R.string.tips, R.string.the_income_can.string)
                        .subscribe()
                        .addTo(disposables)
            }
        }
        incomeTitle.text = (if (UserService.isTypeD()) R.string.income else R.string.education).string

        birthdayLayout.setOnClickListener {
            showBirthdayPicker()
        }

        languageLayout.setOnClickListener {
            // Passes the translated text that is currently shown, not the raw stored value.
            startActivity<LanguagesActivity>("data" to language.text)
        }

        nameLayout.setOnClickListener {
            // EditTextActivity receives a field key in "data" and the current text in "data1".
            startActivity<EditTextActivity>("data" to "name", "data1" to name.text)
        }

        greetingWords.setOnClickListener {
            startActivity<EditTextActivity>("data" to "greeting", "data1" to greetingWords.text)
        }

        aboutMe.setOnClickListener {
            startActivity<EditTextActivity>("data" to "description", "data1" to aboutMe.text)
        }

        idealDating.setOnClickListener {
            startActivity<EditTextActivity>("data" to "idealDate", "data1" to idealDating.text)
        }

        occupationLayout.setOnClickListener {
            startActivity<EditTextActivity>("data" to "occupation", "data1" to occupation.text)
        }

        // The click only goes through after recordPermission passes it on. The recorder then
        // receives the stored voice id, URL and length.
        voiceLayout.clicks()
                .recordPermission(this)
                .subscribe {
                    startActivity<UploadRecordActivity>("data" to userDetail.voice_id,
                            "data1" to userDetail.voice_url,
                            "data2" to userDetail.voice_length)
                }
                .addTo(disposables)

        addressLayout.setOnClickListener {
            startActivity<ChooseAddressActivity>()
        }

        icons.forEach { it.visibility = View.GONE }
        // The contact button is shown only to non-type-D users. With no contacts it opens the
        // picker, otherwise it opens the list screen with a copy of the current entries.
        ac_edit_profile_add_contact.visibility = if (!UserService.isTypeD()) View.VISIBLE else View.GONE
        ac_edit_profile_contact_info_add.visibility = if (userDetail.contact_info.isEmpty()) View.VISIBLE else View.GONE
        userDetail.contact_info.zip(icons).forEach {
            it.second.visibility = View.VISIBLE
            it.second.setImageResource(ContactIcons.getIconRes(it.first.contact_info_type))
        }
        ac_edit_profile_add_contact.setOnClickListener {
            if (userDetail.contact_info.isEmpty())
                startActivity<SelectContactActivity>()
            else ContactInfoActivity.start(this, available, ArrayList(userDetail.contact_info))
        }

        joinDateLayout.setOnClickListener {
            // For VIP users the switch is flipped before the request returns. On failure it is
            // reset from the stored date. On success regist_date becomes the current time in epoch
            // seconds or an empty string, and that value also decides the switch state on the next
            // open.
            if (UserService.isVip()) {
                dateSwitch.isChecked = !dateSwitch.isChecked
                ShowRegisterDate(if (dateSwitch.isChecked) "1" else "0")
                        .request()
                        .loading()
                        .catchError {
                            ShowFailedToast(R.string.modify_failed.string).post()
                            dateSwitch.isChecked = userDetail.regist_date.isNotEmpty()
                        }
                        .subscribe {
                            userDetail = userDetail.copy(
                                    regist_date = if (dateSwitch.isChecked) (System.currentTimeMillis() / 1000).toString() else "")
                        }
                        .addTo(disposables)
            } else {
                // The pay route is set before the upgrade dialog, and which route depends on the
                // available flag.
                if (available) {
                    PayRouteManager.setRoute(PayRoute.EditProfileHideDate)
                } else {
                    PayRouteManager.setRoute(PayRoute.VoteOutHideDate)
                }
                SimpleDialog.Builder(this).apply {
                    setTitle(R.string.upgrade)
                    setContent(R.string.upgrade_to_sudy_premium_to_hide_your_join_date)
                    setPositiveText(R.string.upgrade)
                    setPositiveListener(View.OnClickListener { showPremiumDialog(this@EditProfileActivity) })
                }.show()
            }
        }

        addQuestionLayout.setOnClickListener {
            // Each question_id must parse as an Int within the bounds of questions_arr, or this
            // lookup throws.
            SelfQuestionActivity.start(this, questions.map { R.array.questions_arr.stringArray[it.question_id.toInt()] }.toTypedArray())
        }
    }

    override fun onBackPressed() {
        // Every empty required field has its title recolored. Later checks overwrite
        // incompleteInfo, so only one toast appears, with priority income/education, then
        // looking-for, then greeting. For example, an empty greeting and an empty looking-for give
        // code 3, the looking-for message.
        var incompleteInfo = -1
        if (greetingWords.text.isEmpty()) {
            incompleteInfo = 0
            greetingTitle.setTextColor(R.color.c1.color)
        } else {
            greetingTitle.setTextColor(R.color.c4.color)
        }
        if (looking.text.isEmpty()) {
            incompleteInfo = 3
            lookingTitle.setTextColor(R.color.c1.color)
        } else {
            lookingTitle.setTextColor(R.color.c4.color)
        }
        if (income.text.isEmpty()) {
            // Code 1 asks for income for type-D users, and code 2 asks for education for everyone
            // else.
            incompleteInfo = if (UserService.isTypeD()) 1
            else 2
            incomeTitle.setTextColor(R.color.c1.color)
        } else {
            incomeTitle.setTextColor(R.color.c4.color)
        }
        if (incompleteInfo != -1) {
            when (incompleteInfo) {
                0 -> ShowFailedToast(R.string.please_fill_greeting_words.string).post()
                1 -> ShowFailedToast(R.string.please_choose_income.string).post()
                2 -> ShowFailedToast(R.string.please_choose_edu.string).post()
                3 -> ShowFailedToast(R.string.please_fill_looking_for.string).post()
            }
            // Returning here keeps the user on the screen until the fields are filled.
            return
        }
        // Leaves without any request only when the rebuilt UpdateInfo equals the view model's
        // current model, the image fragment reports no change, and sexFilterChanged is false.
        if (UpdateInfo(userProfile, userDetail) == viewModel.currentModel() && !fragment.isModify && !sexFilterChanged)
            super.onBackPressed()
        else {
            // Sends the edited model, then a LoginRequest, and only after both succeed runs the
            // follow-up and leaves the screen.
            viewModel.currentModel().request()
                    .flatMap {
                        LoginRequest().request()
                    }
                    .loading()
                    .catchError()
                    .subscribe {
                        if (!available) {
                            // An empty or non-numeric count is read as 0. For example, "3" becomes
                            // "2", the user is marked certified as "2", and CertifiedByServer is
                            // posted. At "0" nothing changes.
                            if (UserService.isVip() && UserService.getState()?.vip_vote_out_times?.toIntOrNull() ?: 0 > 0) {
                                UserService.setState(UserService.getState()?.copy(vip_vote_out_times = ((UserService.getState()?.vip_vote_out_times?.toIntOrNull()
                                        ?: 0) - 1).toString()))
                                UserService.changeUserWith {
                                    it.is_certified = "2"
                                }
                                CertifiedByServer.post()
                            }
                            EditUnavaibleProfile.post()
                        }
                        // The success toast is posted 200 ms later through a Handler on the
                        // current thread's looper, while the screen closes right away.
                        Handler().postDelayed({
                            ShowSuccessToast(R.string.success.string).post()
                        }, 200)
                        super.onBackPressed()
                    }
                    .addTo(disposables)
        }
    }
}

/*
 * Robolectric tests drive the profile editor from end to end against a test backend: each test
 * makes its own user, signs in and opens the editor through ProfileScreens, taps rows and the
 * screens they start, then checks both the views and that user's record on the server.
 * Backend.idle follows each step that may send a request, so replies are handled before the next
 * check, and Backend.idleUntil waits for a stated condition instead. Steps within a test depend on
 * their order, because each one reads what earlier steps left on the screen or on the server.
 */
package com.ixbeno.ui.me

import android.Manifest
import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.ixbeno.Backend
import com.ixbeno.ViewIds
import com.ixbeno.items.address.ItemAddressViewModel
import com.ixbeno.ui.common.ChooseAddressActivity
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.ui.contact.ContactInfoActivity
import com.ixbeno.ui.contact.SelectContactActivity
import com.ixbeno.ui.profile.languages.LanguagesActivity
import com.ixbeno.ui.profile.record.UploadRecordActivity
import com.ixbeno.utils.Translator
import com.sudy.cougar.R
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.toObservable
import com.torririx.picker.ImagePicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Editing one's own profile from the me tab: its fields, self questions, voice and photos. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Runs once before the first test of the class, so all tests share this backend and
            // keep apart only through the separate users they create.
            Backend.start()
        }
    }

    /**
     * A getter, so the application is read on each use rather than stored with the test instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance per test, so each test tracks only the screens it opened
     * itself.
     */
    private val screens = ProfileScreens()

    @After
    fun closeScreens() = screens.close()

    /** The edit screen, opened from the me tab's edit button. */
    private fun editor(main: Activity): EditProfileActivity {
        // Idles the backend before reading which screen the click started, so work the click set
        // off has finished first.
        main.findViewById<View>(ViewIds.editProfile).performClick()
        Backend.idle()
        return screens.next(main, EditProfileActivity::class.java)
    }

    /** Opens the text editor of [row], types [value] and saves; answers the editor. */
    private fun type(edit: Activity, row: Int, value: String): Activity {
        edit.findViewById<View>(row).performClick()
        // The editor is the row's own screen; it is returned so the caller can tell a saved value
        // (it finishes) from a refused one (it stays, as with the empty name).
        val editor = screens.next(edit, EditTextActivity::class.java)
        editor.findViewById<EditText>(ViewIds.editText).setText(value)
        shadowOf(editor).clickMenuItem(R.id.menu_ac_change_info_save)
        Backend.idle()
        return editor
    }

    @Test
    fun theEditorSavesEachFieldOnTheServerAndShowsItAfterAReload() {
        // The birthday is set on the server record before sign-in, so the editor can only show it
        // if it loaded it from there.
        val bea = Backend.newUser(type = "b", name = "Bea").apply { set("birthday", "1990-03-04") }
        val main = screens.main(bea)
        val edit = editor(main)
        assertEquals("1990-03-04", screens.text(edit, R.id.birthday))

        // An empty name is refused and the editor stays.
        val errors = mutableListOf<String>()
        // Collects the message of each failure toast event; disposed right after the check so
        // later toasts in this test are not collected.
        val listening = ShowFailedToast::class.java.toObservable().subscribe { errors.add(it.message) }
        assertFalse(type(edit, R.id.nameLayout, "").isFinishing)
        assertEquals(listOf(app.getString(R.string.user_should_be_at_least_1_character)), errors)
        listening.dispose()

        val texts = listOf(R.id.nameLayout to "Beatrice", R.id.greetingWords to "Hello there", R.id.aboutMe to "I like long walks",
            R.id.idealDating to "Coffee by the sea", R.id.occupationLayout to "Pilot")
        // Each text row must close its editor, which shows that the value was accepted.
        texts.forEach { (row, value) -> assertTrue(type(edit, row, value).isFinishing) }
        assertEquals("Beatrice", screens.text(edit, R.id.name))

        // Each row's pick list, and the field it fills (looking_for is kept with the detail).
        val rows = listOf(
            Triple(R.id.incomeLayout, R.array.education_arr, "education"), Triple(R.id.relationshipLayout, R.array.relationship_arr, "relationship"),
            Triple(R.id.heightLayout, R.array.height_arr, "height"), Triple(R.id.bodyTypeLayout, R.array.body_type_arr, "body_type"),
            Triple(R.id.lookingLayout, R.array.looking_for_arr, "looking_for"), Triple(R.id.eyeColorLayout, R.array.eye_color_arr, "eye_color"),
            Triple(R.id.hairColorLayout, R.array.hair_color_arr, "hair_color"), Triple(R.id.ethnicityLayout, R.array.ethnicity_arr, "ethnicity"),
            Triple(R.id.liveLayout, R.array.live_arr, "live_status"), Triple(R.id.childrenLayout, R.array.children_arr, "children_count"),
            Triple(R.id.smokingLayout, R.array.smoking_arr, "smoking"), Triple(R.id.drinkingLayout, R.array.drinking_arr, "drinking"))
        // Picks entry 1 in every row's list; the array and field are unused here and are checked
        // at the end against the code of entry 1 of each array.
        rows.forEach { (row, _, _) ->
            edit.findViewById<View>(row).performClick()
            screens.pick(1)
        }
        // One row checked on screen: body type shows the translated label of entry 1.
        assertEquals(Translator.translateBodyType(Translator.bodyType[1]), screens.text(edit, R.id.bodyType))

        edit.findViewById<View>(R.id.languageLayout).performClick()
        val languages = screens.next(edit, LanguagesActivity::class.java)
        Backend.idle()
        // Taps the language at adapter position 1 and then sends a menu selection to the screen;
        // the end check compares it with the first translated language.
        languages.findViewById<RecyclerView>(ViewIds.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        languages.onOptionsItemSelected(RoboMenuItem())
        Backend.idle()

        edit.findViewById<View>(R.id.addressLayout).performClick()
        val places = screens.next(edit, ChooseAddressActivity::class.java)
        val countries = places.findViewById<RecyclerView>(ViewIds.countryRecyclerView)
        // The index comes from the country view model, not the list's views, because the
        // RecyclerView binds only rows near the screen; if France is missing, indexOfFirst gives
        // -1 and the view holder lookup fails.
        val france = places.viewModel.countryViewModel.currentModel().items
            .indexOfFirst { (it as? ItemAddressViewModel)?.currentModel()?.name == "France" }
        // Scrolls first so that a view holder exists at that position before it is looked up.
        countries.scrollToPosition(france)
        Backend.idle()
        countries.findViewHolderForAdapterPosition(france)!!.itemView.performClick()
        Backend.idle()
        assertEquals("France", screens.text(edit, R.id.address))

        // A contact: its type on the chooser, then its value.
        edit.findViewById<View>(R.id.ac_edit_profile_add_contact).performClick()
        val kinds = screens.next(edit, SelectContactActivity::class.java)
        kinds.findViewById<View>(ViewIds.layout1).performClick()
        // The next screen is started only once the main looper has been advanced 600 ms, so it is
        // not yet recorded right after the click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val contacts = screens.next(kinds, ContactInfoActivity::class.java)
        contacts.findViewById<EditText>(R.id.value).setText("bea@mail.example")
        contacts.findViewById<View>(R.id.save).performClick()
        Backend.idle()
        // The first contact slot in the editor becomes visible once the contact is saved.
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.ac_edit_profile_contact_info_1).visibility)

        // Leaving the editor with back is what sends the collected changes; the test waits until
        // the editor is finishing before reading the server.
        edit.onBackPressed()
        Backend.idleUntil { edit.isFinishing }
        // realname, greeting_words, signature, occupation and country are user fields, while
        // ideal_date, looking_for and contact_info are read from the detail object.
        assertEquals(listOf("Beatrice", "Hello there", "I like long walks", "Pilot", "France"),
            listOf("realname", "greeting_words", "signature", "occupation", "country").map(bea::field))
        assertEquals("Coffee by the sea", bea.detail.get("ideal_date").asString)
        rows.forEach { (_, array, field) ->
            val saved = if (field == "looking_for") bea.detail.get(field).asString else bea.field(field)
            // The field name is the assertion message; for example, smoking must hold the code of
            // entry 1 of smoking_arr, the entry picked above.
            assertEquals(field, Translator.codes(array)[1], saved)
        }
        assertEquals(Translator.translatedLanguages()[0], bea.field("language"))
        assertEquals("bea@mail.example", bea.detail.getAsJsonArray("contact_info")[0].asJsonObject.get("value").asString)

        // The own profile loads it again from the server; its edit button shows it in the editor.
        main.findViewById<View>(ViewIds.avatar).performClick()
        val profile = screens.next(main, UserProfileActivity::class.java)
        Backend.idle()
        profile.findViewById<View>(ViewIds.editBtn).performClick()
        Backend.idle()
        val again = screens.next(profile, EditProfileActivity::class.java)
        assertEquals(listOf("Beatrice", "Pilot", "Coffee by the sea", Translator.translateSmoking(Translator.smoking[1])),
            listOf(R.id.name, R.id.occupation, R.id.idealDating, R.id.smoking).map { screens.text(again, it) })
        // Every field is filled: signed in again, the me tab says so.
        assertEquals(app.getString(R.string.profile_completed, "100"), screens.text(screens.main(bea), ViewIds.completed))
    }

    @Test
    fun selfQuestionsAndTheVoiceAreAddedAndDeletedOnTheServer() {
        // A user of type d, with no self questions and no voice.
        val cid = Backend.newUser(type = "d", name = "Cid")
        val edit = editor(screens.main(cid))

        edit.findViewById<View>(R.id.addQuestionLayout).performClick()
        val list = screens.next(edit, SelfQuestionActivity::class.java)
        Backend.idle()
        // Position 0 is the first question; its text is checked below against entry 0 of
        // questions_arr.
        list.findViewById<RecyclerView>(ViewIds.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val add = screens.next(list, AddQuestionActivity::class.java)
        add.findViewById<EditText>(R.id.answer).setText("Too short")
        // An answer as short as this keeps the done button disabled.
        assertFalse(add.findViewById<View>(R.id.done).isEnabled)
        add.findViewById<EditText>(R.id.answer).setText("Long enough to be an answer")
        add.findViewById<View>(R.id.done).performClick()
        Backend.idle()
        assertTrue(add.isFinishing)
        val question = app.resources.getStringArray(R.array.questions_arr)[0]
        assertEquals(question, edit.findViewById<View>(R.id.question1).findViewById<android.widget.TextView>(R.id.question).text.toString())
        assertEquals("Long enough to be an answer", cid.detail.getAsJsonArray("self_questions")[0].asJsonObject.get("answer").asString)

        edit.findViewById<View>(R.id.question1).findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        Backend.idle()
        assertEquals(View.GONE, edit.findViewById<View>(R.id.question1).visibility)
        assertEquals(0, cid.detail.getAsJsonArray("self_questions").size())

        // The voice: held to record, released after a second, tapped to upload; then deleted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        edit.findViewById<View>(R.id.voiceLayout).performClick()
        Backend.idle()
        val record = screens.next(edit, UploadRecordActivity::class.java)
        val button = record.findViewById<View>(R.id.recordLayout)
        // Each event has the same down and event time, at point 1,1 inside the button.
        fun touch(action: Int) = button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1f, 1f, 0))
        touch(MotionEvent.ACTION_DOWN)
        // 1.3 s of real time passes between press and release, and the screen later shows 1 for
        // this hold.
        Thread.sleep(1300)
        // A small file is written where the recording is read from, so an upload has content.
        File(app.cacheDir, "voice.m4a").writeBytes(byteArrayOf(7, 8, 9))
        touch(MotionEvent.ACTION_UP)
        Backend.idle()
        // A tap after the recording sends it; the test then waits until the server record holds a
        // voice URL.
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        Backend.idleUntil { cid.detail.get("voice_url")?.asString?.isNotEmpty() == true }
        Backend.idle()
        assertEquals("1 \"", screens.text(edit, R.id.voiceText))
        record.findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        Backend.idle()
        assertEquals("", cid.detail.get("voice_url").asString)
        assertEquals(app.getString(R.string.record), screens.text(edit, R.id.voiceText))
    }

    @Test
    fun onlyAPremiumMemberHidesOrShowsTheJoinDate() {
        // Not premium: the tap opens a dialog, the switch stays off, and no show_register_date
        // request carrying her token reaches the server.
        val eve = Backend.newUser(type = "b", name = "Eve")
        var edit = editor(screens.main(eve))
        edit.findViewById<View>(R.id.joinDateLayout).performClick()
        Backend.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(edit.findViewById<android.widget.CompoundButton>(R.id.dateSwitch).isChecked)
        assertTrue(Backend.server.received.none { it.get("api_name").asString == "show_register_date" && it.get("token").asString == eve.token })

        // The flag is set on the server, and a new sign-in and editor pick it up.
        eve.set("is_vip", "1")
        edit = editor(screens.main(eve))
        edit.findViewById<View>(R.id.joinDateLayout).performClick()
        Backend.idle()
        assertTrue(edit.findViewById<android.widget.CompoundButton>(R.id.dateSwitch).isChecked)
        assertTrue(eve.detail.get("regist_date").asString.isNotEmpty())
        // A second tap switches it off again, and the server's date becomes empty.
        edit.findViewById<View>(R.id.joinDateLayout).performClick()
        Backend.idle()
        assertEquals("", eve.detail.get("regist_date").asString)
    }

    @Test
    fun photosChangeTheAvatarAndAreAddedToAndDeletedFromTheAlbum() {
        // The user starts with one photo, the avatar, stored on the server so its bytes can be
        // read back.
        val dan = Backend.newUser(type = "d", name = "Dan").apply { set("avatar", Backend.server.fileUrl("dan.png")) }
        val edit = editor(screens.main(dan))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA)
        // Taps the upload entry of the last dialog, then answers the picker's callback directly
        // with a written file instead of going through a picker screen.
        fun choose(name: String, bytes: ByteArray) {
            (ShadowDialog.getLatestDialog() as MaterialDialog).findViewById<View>(R.id.dl_upload_video_photo).performClick()
            Backend.idle()
            ImagePicker.resultCallback!!(listOf(File(app.cacheDir, name).apply { writeBytes(bytes) }))
            Backend.idle()
        }
        // Finds a photo's stored bytes by the last path segment of its URL; getValue throws if the
        // server has no such file.
        fun photo(url: String) = Backend.server.state.files.getValue(url.substringAfterLast('/'))

        // A second photo for the album.
        edit.findViewById<View>(ViewIds.add).performClick()
        choose("second.png", byteArrayOf(2))
        // Counts only entries of image_type 0; the avatar is one of them, so adding one photo
        // makes it 2.
        fun album() = dan.detail.getAsJsonArray("image_urls").count { it.asJsonObject.get("image_type").asString == "0" }
        assertEquals(2, album())

        // The avatar (the first photo) is replaced by a new one.
        edit.findViewById<View>(ViewIds.normalImage1).performClick()
        // Entry 0 of the avatar's menu replaces it; afterwards the avatar URL holds the new single
        // byte.
        screens.pick(0)
        choose("avatar.png", byteArrayOf(1))
        assertEquals(byteArrayOf(1).toList(), photo(dan.field("avatar")).toList())

        // The second photo becomes the avatar, then is deleted with the avatar menu.
        edit.findViewById<View>(ViewIds.normalImage2).performClick()
        // On a second photo, entry 0 makes it the avatar; its byte, 2, is now the avatar's.
        screens.pick(0)
        assertEquals(byteArrayOf(2).toList(), photo(dan.field("avatar")).toList())
        edit.findViewById<View>(ViewIds.normalImage1).performClick()
        // Entry 1 on the avatar deletes it: one photo remains and the avatar is again the photo
        // with byte 1.
        screens.pick(1)
        assertEquals(1, album())
        assertEquals(byteArrayOf(1).toList(), photo(dan.field("avatar")).toList())

        // With one photo left the avatar cannot be deleted; an album photo can.
        edit.findViewById<View>(ViewIds.normalImage1).performClick()
        // With only the avatar left, deleting it is refused and the count stays 1.
        screens.pick(1)
        assertEquals(1, album())
        edit.findViewById<View>(ViewIds.add).performClick()
        choose("third.png", byteArrayOf(3))
        edit.findViewById<View>(ViewIds.normalImage2).performClick()
        // Deleting the added third photo brings the count back to 1.
        screens.pick(1)
        assertEquals(1, album())

        // An empty slot has no photo to delete: nothing is sent and the editor stays.
        edit.findViewById<View>(ViewIds.secretImage1).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // After the previous steps only the avatar is left, so the third slot is empty.
        edit.findViewById<View>(ViewIds.normalImage3).performClick()
        screens.pick(1)
        Backend.idle()
        assertEquals(1, album())
        assertFalse(edit.isFinishing)
    }
}

/*
 * Runs a five-step registration form in a view flipper, collecting birthday, location, username,
 * greeting words and avatar one page at a time. The model's filledFieldCount serves as the current
 * step index. goNext saves that step's value through AppInitializer, advances the flipper and
 * sends SetIndex, and onBackPressed undoes one step the same way. initBinding copies model fields
 * into views and turns clicks, text edits, photo picks and date picks into view model actions. The
 * shared companion flag registerStarted makes initView restore the page and auto-forward only
 * while the flag is still false.
 */
package com.ixbeno.ui.register

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.adgvcxz.addTo
import com.adgvcxz.bindTo
import com.google.firebase.analytics.FirebaseAnalytics
import com.torririx.base.util.AppPrefs
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.addAction
import com.torririx.base.util.ex.toBind
import com.torririx.base.util.ex.imagePermission
import com.torririx.base.util.ex.toEventBind
import com.torririx.base.util.ex.toObservable
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.dateFormat
import com.ixbeno.dialog.AvatarDialog
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.ui.common.ChooseAddressActivity
import com.ixbeno.utils.AnalyticsEvents
import com.ixbeno.utils.AppInitializer
import com.ixbeno.utils.FileManager
import com.ixbeno.utils.LongValueEvent
import com.ixbeno.utils.NextActivityEvent
import com.ixbeno.utils.SetAvatar
import com.ixbeno.utils.SetGreetingWords
import com.ixbeno.utils.SetIndex
import com.ixbeno.utils.SetUsername
import com.ixbeno.utils.TakePhotoHelper
import com.ixbeno.utils.UserUpdatedEvent
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.ex.app
import com.ixbeno.utils.enums.UserTypeGroup
import com.ixbeno.widgets.TwoWayViewFlipper
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import app.log.Logger
import org.jetbrains.anko.startActivity
import top.defaults.drawabletoolbox.DrawableBuilder

class RegisterInputInfoActivity : BaseActivity<RegisterInputInfoViewModel, RegisterInputInfoModel>() {

    override val layoutId: Int = R.layout.activity_register_input_info

    override val viewModel = RegisterInputInfoViewModel()

    /**
     * Created lazily, on first use, which is the action() subscription in initBinding.
     */
    private val avatarDialog by lazy { AvatarDialog(this) }

    /**
     * Camera and gallery results reach the helper only through the forwarding in onActivityResult,
     * and it then emits a file path on helper.action.
     */
    private val helper = TakePhotoHelper(this)

    /**
     * The step value decides what is saved: 0 birthday, 1 location, 2 username, 3 greeting words,
     * 4 avatar. For example, at step 2 the username is saved, the flipper shows page four and
     * SetIndex(3) is sent.
     */
    private fun goNext() {
        Logger.debug("next  ${viewModel.currentModel().filledFieldCount}")
        when (viewModel.currentModel().filledFieldCount) {
            0 -> AppInitializer.saveBirthday(viewModel.currentModel().birthday)
            1 -> AppInitializer.saveLocation(viewModel.currentModel().country, viewModel.currentModel().state, viewModel.currentModel().city)
            2 -> AppInitializer.saveUsername(viewModel.currentModel().username)
            3 -> AppInitializer.saveGreetingWords(viewModel.currentModel().greetingWords)
            4 -> AppInitializer.saveAvatar(viewModel.currentModel().avatar)
        }
        // Steps 0 to 3 move forward a page. Step 4 has no next page, so it ends the form.
        if (viewModel.currentModel().filledFieldCount < 4) {
            findViewById<TwoWayViewFlipper>(ViewIds.viewFlipper).showNext()
            // filledFieldCount still holds the old step here. Leaving step 1 lands on the username
            // page and leaving step 2 lands on the greeting page, so those fields get focus 250 ms
            // later through the view's message queue.
            if (viewModel.currentModel().filledFieldCount >= 1) {
                Logger.debug("viewModel.currentModel().index         ${viewModel.currentModel().filledFieldCount}")
                val editText = when (viewModel.currentModel().filledFieldCount) {
                    1 -> findViewById<EditText>(ViewIds.username)
                    2 -> findViewById<EditText>(ViewIds.greetingWords)
                    else -> null
                }
                editText?.postDelayed(FocusTextRunnable(editText, activity = this), 250)
            }
            // The model's index changes only through this action, so the flipper page and the step
            // index move together.
            viewModel.action.onNext(SetIndex(viewModel.currentModel().filledFieldCount + 1))
        } else {
            // With no logged-in user, the register screen opens and registerStarted is set, so
            // initView will not restore pages again. With a user, NextActivityEvent hands
            // navigation to the view model.
            if (UserService.getUser() == null) {
                if (AppInitializer.canContinue()) {
                    PremiumDialogs.showPremiumDialog(this)
                    startActivity<RegisterActivity>()
                    registerStarted = true
                } else {
                    // finishAffinity clears this task's activities before login, so pressing back
                    // cannot return to the form.
                    finishAffinity()
                    startActivity<LoginActivity>()
                }
            } else if (UserService.getUser() != null) {
                if (AppInitializer.canContinue()) {
                    PremiumDialogs.showPremiumDialog(this)
                    viewModel.action.onNext(NextActivityEvent(this))
                } else {
                    finishAffinity()
                    startActivity<LoginActivity>()
                }
            }
        }
    }

    /**
     * There are five step dots and four arrows between them, and only the entries at index are
     * shown as selected. For example, index 2 highlights dot3 and arrow3, while index 4 highlights
     * dot5 and no arrow.
     */
    private fun refreshIndicators(index: Int) {
        val indicators = listOf<ImageView>(
                findViewById(ViewIds.dot1),
                findViewById(ViewIds.dot2),
                findViewById(ViewIds.dot3),
                findViewById(ViewIds.dot4),
                findViewById(ViewIds.dot5)
        )
        val arrows = listOf<ImageView>(
                findViewById(ViewIds.arrow1),
                findViewById(ViewIds.arrow2),
                findViewById(ViewIds.arrow3),
                findViewById(ViewIds.arrow4)
        )
        Logger.debug("index   $index")
        for (i in 0..indicators.size - 1) {
            indicators[i].setImageResource(
                    if (i == index) R.mipmap.ic_register_step_selected
                    else R.mipmap.ic_register_step_normal
            )
            //0-3
            if (i < arrows.size)
                arrows[i].setImageResource(
                        if (i == index) R.mipmap.ic_register_arrow_selected
                        else R.mipmap.ic_register_arrow_normal)
        }
        // Steps 2 through 4 share the third analytics event.
        val event = when (index) {
            0 -> AnalyticsEvents.stepOneEvent()
            1 -> AnalyticsEvents.stepTwoEvent()
            else -> AnalyticsEvents.stepThreeEvent()
        }
        // Only a sex value of "1" gets the _Daddy suffix, and every other value, empty included,
        // is logged as _Baby.
        val isDaddy = AppInitializer.profile.sex == "1"
        val analytics = FirebaseAnalytics.getInstance(app())
        // each step event is logged only once
        if (!AppPrefs.getBoolean(event, false)) {
            // The event name is also the AppPrefs key, and the flag is written before logging.
            val editor = AppPrefs.edit()
            editor.putBoolean(event, true)
            editor.apply()
            if (!isDaddy) {
                analytics.logEvent(event + "_Baby", null)
            } else if (isDaddy) {
                analytics.logEvent(event + "_Daddy", null)
            }
        }
    }

    /**
     * Long.MIN_VALUE marks an unset birthday. With no birthday, the picker starts 40 years back
     * for the daddy type group and 18 years back otherwise. The selectable range runs from 80 to
     * 18 years before today. For example, if today is in year Y, the range is Y-80 to Y-18 on
     * today's month and day.
     */
    private fun showBirthdayDialog2() {
        val value = viewModel.currentModel().birthday
        val calendar = Calendar.getInstance()
        val date = if (value > Long.MIN_VALUE) Date(value) else null
        if (date != null) {
            calendar.time = date
        } else {
            when {
                UserTypeGroup.isDaddy(AppInitializer.profile.type) -> calendar.set(Calendar.YEAR, calendar[Calendar.YEAR] - 40)
                else -> calendar.set(Calendar.YEAR, calendar[Calendar.YEAR] - 18)
            }
        }
        val min = Calendar.getInstance().apply {
            set(Calendar.YEAR, get(Calendar.YEAR) - 80)
        }
        val max = Calendar.getInstance().apply {
            set(Calendar.YEAR, get(Calendar.YEAR) - 18)
        }
        // The chosen time becomes a LongValueEvent, and the birthday text then updates through the
        // binding in initBinding instead of being set here.
        PremiumDialogs.showDateDialog(this, min, max, calendar)
                .map { LongValueEvent(it) }
                .bindTo(viewModel.action)
                .addTo(disposables)
    }

    override fun initBinding() {
        super.initBinding()
        // Each add reads a model field, passes it through the optional operator block and applies
        // the result to a view.
        viewModel.toBind(disposables) {
            add(
                    { birthday },
                    { findViewById<TextView>(ViewIds.birthday).text = dateFormat.format(this) }) { filter { it > Long.MIN_VALUE } }
            // Shows the most specific non-empty part, so an empty city with a set state shows the
            // state.
            add({ if (city.isNotEmpty()) city else if (state.isNotEmpty()) state else country }, {
                findViewById<TextView>(ViewIds.location).text = this
            })
            add({ avatar }, {
                val builder = GlideBuilder(findViewById<ImageView>(ViewIds.avatar), File(this))
                builder.circleCrop()
                builder.load()
            }) { filter { it.isNotEmpty() } }
            add(
                    { username },
                    { findViewById<EditText>(ViewIds.username).setText(this) }) { doOnNext { Logger.debug("username  $it") }.take(1) }
            add({ greetingWords }, { findViewById<EditText>(ViewIds.greetingWords).setText(this) }) { take(1) }
            add({ filledFieldCount }, { refreshIndicators(this) })
            add({ complete }, { findViewById<TextView>(ViewIds.next).isEnabled = this })
        }
        // These bindings run the other way, turning view events into view model actions.
        viewModel.toEventBind(disposables) {
            addAction({ clicks() }, findViewById<LinearLayout>(ViewIds.birthdayLayout), { showBirthdayDialog2() })
            addAction({ clicks() }, findViewById<LinearLayout>(ViewIds.locationLayout), { startActivity<ChooseAddressActivity>() })
            addAction({ clicks() }, findViewById<TextView>(ViewIds.next), { goNext() })
            // A click reaches the dialog only after passing imagePermission, and
            // FileManager.initFiles runs before the dialog shows.
            addAction(
                    {
                        clicks().imagePermission(this@RegisterInputInfoActivity)
                                .doOnNext { FileManager.initFiles() }
                    },
                    findViewById<ImageView>(ViewIds.avatar),
                    { avatarDialog.show() })
            // RxBinding's textChanges emits the current text on subscribe, and skip(1) drops that
            // first value so it doesn't overwrite the model.
            add({ textChanges().skip(1).map { it.toString() } }, findViewById<EditText>(ViewIds.username), { SetUsername(this) })
            add(
                    { textChanges().skip(1).map { it.toString() } },
                    findViewById<EditText>(ViewIds.greetingWords),
                    { SetGreetingWords(this) })
        }

        avatarDialog.action().doOnNext {
            // 2 is the camera option
            if (it == 2) {
                helper.takeCameraPhoto()
            } else {
                // Any option other than 2 opens the gallery picker.
                helper.choosePhoto()
            }
        }.subscribe().addTo(disposables)

        // The picked file path becomes SetAvatar, and the avatar binding then loads it with a
        // circle crop.
        helper.action
                .map(::SetAvatar)
                .doOnNext { avatarDialog.dismiss() }
                .bindTo(viewModel.action)
                .addTo(disposables)

        UserUpdatedEvent::class.java.toObservable()
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // nothing to do on user update
                }.addTo(disposables)
    }

    override fun initView(savedInstanceData: Bundle?) {
        super.initView(savedInstanceData)
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationIcon(R.mipmap.ic_back)
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener { onBackPressed() }
        // Calls showNext filledFieldCount times so the visible page matches the saved step. For
        // example, a count of 3 advances three times to the fourth page.
        if (!registerStarted) {
            if ((viewModel.currentModel().filledFieldCount) > 0) {
                (0..viewModel.currentModel().filledFieldCount - 1).forEach {
                    findViewById<TwoWayViewFlipper>(ViewIds.viewFlipper).showNext()
                }
            }
            registerStarted = true
            // A model that is already ready skips the form and goes straight to the register
            // screen.
            if (viewModel.currentModel().ready) {
                startActivity<RegisterActivity>()
            }
        }
        // A Done key and a plain text input class replace the layout's settings for the greeting
        // field.
        findViewById<EditText>(ViewIds.greetingWords).imeOptions = EditorInfo.IME_ACTION_DONE
        findViewById<EditText>(ViewIds.greetingWords).setRawInputType(InputType.TYPE_CLASS_TEXT)

        findViewById<EditText>(ViewIds.username).background = DrawableBuilder().apply {
            solidColor(ResourceUtils.getColor(R.color.c7))
            rounded()
        }.build()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and gallery results reach TakePhotoHelper only through this call.
        helper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * At step 0, back leaves the screen. Otherwise it reverses goNext by showing the previous page
     * and sending SetIndex one lower.
     */
    override fun onBackPressed() {
        if (viewModel.currentModel().filledFieldCount == 0) {
            super.onBackPressed()
        } else {
            findViewById<TwoWayViewFlipper>(ViewIds.viewFlipper).showPrevious()
            viewModel.action.onNext(SetIndex(viewModel.currentModel().filledFieldCount - 1))
        }
    }

    companion object {
        /**
         * This static flag is shared by every instance of the screen, and it is set by both goNext
         * and initView.
         */
        var registerStarted = false
    }
}

/*
 * Runs a multi-page profile form whose pages sit in a TwoWayViewFlipper and are moved through with
 * the next and back controls. Tag groups act as single-choice pickers and send the chosen position
 * to the view model through a mapper. The children, height and ethnicity rows open list dialogs;
 * each pick goes to the view model and comes back as text bound into its row. On the last page,
 * next sends SaveInfoAction. The screen closes when the view model's finish turns true, on a
 * GoToLoginEvent, or on back from the first page.
 */
package com.ixbeno.ui.common

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.addTo
import com.adgvcxz.IEvent
import com.adgvcxz.toBuilder
import com.adgvcxz.toEvents
import com.google.firebase.analytics.FirebaseAnalytics
import com.torririx.base.util.AppPrefs
import com.torririx.base.util.ex.stringArray as stringArr
import com.torririx.base.util.ex.toObservable
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.AnalyticsEvents
import com.ixbeno.utils.GoToLoginEvent
import com.ixbeno.utils.SaveInfoAction
import com.ixbeno.utils.Translator
import com.ixbeno.utils.ex.app
import com.ixbeno.widgets.TagGroup
import com.ixbeno.widgets.TwoWayViewFlipper

class AddInfoActivity : BaseActivity<AddInfoViewModel, AddInfoAction>() {

    // Time of the last accepted page change; taps within 180 ms of it are ignored.
    var lastClickTime: Long = 0
    /**
     * Position of the page the flipper shows, starting at 0; it changes only next to showNext and
     * showPrevious, so the two stay in step.
     */
    var index = 0

    /**
     * Makes a tag group single choice: the tapped text is looked up in items, only that tag is
     * left checked, and moot turns its position into the event sent to the view model. Text not
     * found in items is ignored.
     */
    private class TagClickListener(private val items: Array<String>,
                                   private val group: TagGroup,
                                   private val activity: AddInfoActivity,
                                   private val moot: (Int) -> IEvent): TagGroup.OnTagClickListener {
        override fun onTagClick(text: String) {
            val index = items.indexOf(text)
            if (index < 0 || index >= items.size) {
                return
            }
            group.tagViews.forEach {
                it.isChecked = false
            }
            group.getTagView(index).isChecked = true
            // The mappers reuse this position to index their Translator lists, so each resource
            // array must match its list in order and length.
            activity.viewModel.action.onNext(moot.invoke(index))
        }
    }

    override val viewModel = AddInfoViewModel()

    override val layoutId: Int = R.layout.activity_add_info

    override fun initBinding() {

        viewModel.toBuilder {

            section<String> {
                // Repeated values are dropped, so a text view is rewritten only when its field
                // changes.
                filter { distinctUntilChanged() }
                item {
                    value { children }
                    behavior(ChildrenTextBinder(this@AddInfoActivity))
                }
                item {
                    value { height }
                    behavior(HeightTextBinder(this@AddInfoActivity))
                }
                item {
                    value { Translator.translateEthnicity(ethnicity) }
                    behavior(EthnicityTextBinder(this@AddInfoActivity))
                }
            }

            section<Boolean> {
                // Only true values pass, so the screen closes when finish becomes true and false
                // is ignored.
                filter { filter { it } }
                item {
                    value { finish }
                    behavior { finish() }
                }
            }

        }.addTo(disposables)

        // A click on the children, height or ethnicity row opens that row's picker dialog; the
        // choice returns through the view model and the bindings above.
        viewModel.toEvents {

            section<Unit, View> {
                observable { clicks() }
                actionItem(ChildrenActionItem(this@AddInfoActivity))
                actionItem(HeightActionItem(this@AddInfoActivity))
                actionItem(EthnicityActionItem(this@AddInfoActivity))
            }

        }.addTo(disposables)

        // A GoToLoginEvent posted elsewhere also closes this screen.
        GoToLoginEvent::class.java.toObservable().subscribe {
            finish()
        }.addTo(disposables)

    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<TagGroup>(ViewIds.liveStatus).apply {
            initTagGroup(this, R.array.live_arr.stringArr, LiveStatusMapper)
        }

        findViewById<TagGroup>(ViewIds.lookingFor).apply {
            initTagGroup(this, R.array.looking_for_arr.stringArr, LookingForMapper)
        }

        findViewById<TagGroup>(ViewIds.bodyType).apply {
            initTagGroup(this, R.array.body_type_arr.stringArr, BodyTypeMapper)
        }

        findViewById<TagGroup>(ViewIds.hairColor).apply {
            initTagGroup(this, R.array.hair_color_arr.stringArr, HairColorMapper)
        }

        findViewById<TagGroup>(ViewIds.eyeColor).apply {
            initTagGroup(this, R.array.eye_color_arr.stringArr, EyeColorMapper)
        }

        findViewById<TagGroup>(ViewIds.drinking).apply {
            initTagGroup(this, R.array.drinking_arr.stringArr, DrinkingMapper)
        }

        findViewById<TagGroup>(ViewIds.smoking).apply {
            initTagGroup(this, R.array.smoking_arr.stringArr, SmokingMapper)
        }


        // With lastClickTime at 1000 ms, a tap at 1150 is dropped (150 is not above 180) and a tap
        // at 1200 passes.
        findViewById<TextView>(ViewIds.next).clicks().filter {
            System.currentTimeMillis() - lastClickTime > 180
        }.subscribe {
            lastClickTime = System.currentTimeMillis()
            val viewFlipper = findViewById<TwoWayViewFlipper>(ViewIds.viewFlipper)
            // With three pages, taps on pages 0 and 1 advance. On page 2 the info is saved instead
            // and index stays the same, so a later tap saves again.
            if (index < viewFlipper.childCount - 1) {
                viewFlipper.showNext()
                index += 1
                return@subscribe
            }
            viewModel.action.onNext(SaveInfoAction)
        }.addTo(disposables)

        // Uses the same 180 ms guard as next; on the first page it closes the screen.
        findViewById<ImageView>(ViewIds.back).setOnClickListener {
            if (System.currentTimeMillis() - lastClickTime <= 180) {
                return@setOnClickListener
            }
            lastClickTime = System.currentTimeMillis()
            if (index > 0) {
                index -= 1
                findViewById<TwoWayViewFlipper>(ViewIds.viewFlipper).showPrevious()
            } else {
                finish()
            }
        }

        val key = AnalyticsEvents.enterCompleteInfo
        val typeD = UserService.isTypeD()

        FirebaseAnalytics.getInstance(app()).apply {

            // The event is sent only the first time, tracked by a stored flag.
            if (!AppPrefs.getBoolean(key, false)) {

                // The flag is stored first, so on later entries the check above skips the whole
                // block.
                AppPrefs.edit2().apply {
                    putBoolean(key, true)
                }.apply()

                // The event name gets a suffix chosen by UserService.isTypeD(), e.g. key + "_Daddy".
                if (!typeD) {
                    logEvent("${key}_Baby", null)
                } else if (typeD) {
                    logEvent("${key}_Daddy", null)
                }
            }
        }
    }

    /**
     * Mirrors the back button, except that on the first page it falls back to the default back
     * handling.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - lastClickTime <= 180) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        if (index > 0) {
            index--
            findViewById<TwoWayViewFlipper>(ViewIds.viewFlipper).showPrevious()
        } else {
            super.onBackPressed()
        }
    }

    private fun initTagGroup(tagGroup: TagGroup, titles: Array<String>, moot: (Int) -> IEvent) {
        // The listener gets the same titles array, so a tag's text maps back to its position.
        tagGroup.setTags(titles.toList(), true)
        tagGroup.setOnTagClickListener(TagClickListener(titles, tagGroup, this, moot))
    }

}

/*
 * Lets the user pick one price option for each of three chat kinds (text, voice, video) and save
 * the picks. Price lists from ServiceViewModel's model are bound onto three rows of chips, and
 * each chip's tag holds its price_id. Chip-group changes post CheckPrice or UnselectService
 * events. Save posts SetService with the ids of all checked prices and closes the screen. When a
 * CompanionVoiceEvent arrives, the price ids passed to start are checked again in the chip groups.
 */
package com.ixbeno.ui.companion

import android.content.Context
import android.os.Bundle
import android.view.View
import com.adgvcxz.addTo
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.httpScheduler
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toBind
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.Init
import com.ixbeno.utils.SetService
import kotlinx.android.synthetic.main.activity_companion_select_service.*
import kotlinx.android.synthetic.main.item_companion_service.view.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class CompanionSelectServiceActivity : BaseActivity<ServiceViewModel, ServiceModel>() {
    /**
     * Set to true by every chip-group listener. It is reset after the restore step, so the save
     * button waits for a change the user makes.
     */
    private var hasCheck: Boolean = false
    override val layoutId: Int = R.layout.activity_companion_select_service
    override val viewModel: ServiceViewModel = ServiceViewModel()
    /**
     * Chips are paired with the price list by position: first with index 0, second with index 1,
     * third with index 2.
     */
    private val textChoices: List<Chip> by lazy { listOf(textChat.first, textChat.second, textChat.third) }
    private val voiceChoices: List<Chip> by lazy { listOf(voiceChat.first, voiceChat.second, voiceChat.third) }
    private val videoChoices: List<Chip> by lazy { listOf(videoChat.first, videoChat.second, videoChat.third) }
    /**
     * The price ids passed to start, or an empty array when the extra is missing. The restore step
     * matches these against chip tags.
     */
    private val initServices by lazy { intent.getStringArrayExtra("data") ?: arrayOf() }
    override var pageTitle: String? = ""

    companion object {
        fun start(context: Context, services: List<String>) {
            // The list is turned into an array so it fits in the Intent extra "data", which
            // initServices reads back.
            context.startActivity<CompanionSelectServiceActivity>("data" to services.toTypedArray())
        }
    }

    override fun initBinding() {
        viewModel.action.onNext(Init)
        viewModel.toBind(disposables) {
            add({ text }, {
                // An empty price list hides all three chips in the row.
                if (isEmpty()) {
                    textChoices.forEach { it.visibility = View.GONE }
                } else {
                    // zip stops at the shorter list. With two prices, only the first two chips are
                    // shown and tagged, and the third keeps its earlier state. The tag is what the
                    // listeners and the restore step use to find a price_id.
                    textChoices.zip(this).forEach { (chip, price) ->
                        chip.visibility = View.VISIBLE
                        chip.tag = price.price_id
                        // The chip text is set from cost only when duration is "0". Any other
                        // duration leaves the chip's current text as it is.
                        if (price.duration == "0")
                            chip.text = getString(R.string.hour_price, price.cost)
                    }
                }
            })
            // The voice and video rows below use the same mapping, on their own price lists and
            // chips.
            add({ voice }, {
                if (isEmpty()) {
                    voiceChoices.forEach { it.visibility = View.GONE }
                } else {
                    voiceChoices.zip(this).forEach { (chip, price) ->
                        chip.visibility = View.VISIBLE
                        chip.tag = price.price_id
                        if (price.duration == "0")
                            chip.text = getString(R.string.hour_price, price.cost)
                    }
                }
            })
            add({ video }, {
                if (isEmpty()) {
                    videoChoices.forEach { it.visibility = View.GONE }
                } else {
                    videoChoices.zip(this).forEach { (chip, price) ->
                        chip.visibility = View.VISIBLE
                        chip.tag = price.price_id
                        if (price.duration == "0")
                            chip.text = getString(R.string.hour_price, price.cost)
                    }
                }
            })
            // Rebuilt from the checked flags of all three lists. hasCheck is read here but is not
            // watched, so the button state is worked out again only when this checked set changes.
            add({ text.filter { it.checked } + voice.filter { it.checked } + video.filter { it.checked } }, {
                save.isEnabled = isNotEmpty() && hasCheck
            })
        }
        // Restores the previously chosen services once the prices have been loaded
        CompanionVoiceEvent::class.java.toObservable()
                .delay(100, TimeUnit.MILLISECONDS)
                .httpScheduler()
                .subscribe {
                    // Each stored id is looked for in all three rows. Checking a matching chip
                    // fires that group's listener, which sets hasCheck and posts CheckPrice.
                    // CheckPrice is then posted once more for the id, whether or not a chip
                    // matched it.
                    initServices.forEach {
                        textChoices.find { chip ->
                            chip.tag == it
                        }?.id?.let { id -> textChat.radioGroup.check(id) }
                        voiceChoices.find { chip ->
                            chip.tag == it
                        }?.id?.let { id -> voiceChat.radioGroup.check(id) }
                        videoChoices.find { chip ->
                            chip.tag == it
                        }?.id?.let { id -> videoChat.radioGroup.check(id) }
                        CheckPrice(it).post()
                    }
                    // Clears the hasCheck value that the listeners set during the checks above, so
                    // restored picks alone do not count as a change.
                    hasCheck = false
                }.addTo(disposables)
        // If the group still has a checked chip, the price id comes from the tag of the chip with
        // chipId, or "" when no chip matches. If nothing is checked, the row is marked off.
        val listener: (ChipGroup, Int) -> Unit = { chipGroup: ChipGroup, chipId: Int ->
            hasCheck = true
            when {
                chipGroup.checkedChipIds.isNotEmpty() -> {
                    textChat.rootLayout.isChecked = true
                    val id = textChoices.find { it.id == chipId }?.tag?.toString() ?: ""
                    CheckPrice(id).post()
                }
                else -> {
                    textChat.rootLayout.isChecked = false
                    // "0", "1" and "2" name the text, voice and video rows in the UnselectService
                    // events.
                    UnselectService("0").post()
                }
            }
        }
        textChat.radioGroup.setOnCheckedChangeListener(listener)
        voiceChat.radioGroup.setOnCheckedChangeListener { chipgroup: ChipGroup, id: Int ->
            hasCheck = true
            when {
                chipgroup.checkedChipIds.isNotEmpty() -> {
                    voiceChat.rootLayout.isChecked = true
                    val cid = voiceChoices.find { it.id == id }?.tag?.toString() ?: ""
                    CheckPrice(cid).post()
                }
                else -> {
                    voiceChat.rootLayout.isChecked = false
                    UnselectService("1").post()
                }
            }
        }
        videoChat.radioGroup.setOnCheckedChangeListener { chipgroup: ChipGroup, id: Int ->
            hasCheck = true
            when {
                chipgroup.checkedChipIds.isNotEmpty() -> {
                    videoChat.rootLayout.isChecked = true
                    val cid = videoChoices.find { it.id == id }?.tag?.toString() ?: ""
                    CheckPrice(cid).post()
                }
                else -> {
                    videoChat.rootLayout.isChecked = false
                    UnselectService("2").post()
                }
            }
        }
        save.setOnClickListener {
            // Reads the checked prices from the current model, not from the chips. When none are
            // checked, nothing is posted and the screen stays open.
            viewModel.currentModel().run { text + voice + video }.filter { it.checked }.run {
                if (isNotEmpty()) {
                    SetService(map { it.price_id }).post()
                    finish()
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        textChat.type.text = R.string.text_chat.string
        voiceChat.type.text = R.string.voice_chat.string
        videoChat.type.text = R.string.video_chat.string
        // Starts all three rows with nothing selected. Any selection comes later from the user or
        // from the restore step.
        textChat.radioGroup.clearCheck()
        voiceChat.radioGroup.clearCheck()
        videoChat.radioGroup.clearCheck()
        textChat.typeImage.setImageResource(R.mipmap.ic_setuptypestandard_textchat)
        voiceChat.typeImage.setImageResource(R.mipmap.ic_setuptypestandard_voicechat)
        videoChat.typeImage.setImageResource(R.mipmap.ic_setuptypestandard_videochat)
    }
}

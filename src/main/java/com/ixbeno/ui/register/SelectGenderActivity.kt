/*
 * Shows a registration choice screen: a coin banner, a subtitle and a single-choice list of chips
 * placed by a chips layout manager. With no logged-in user the chips choose sexual orientation;
 * with a user they choose the profile type. Tapping a chip clears the others, redraws the list and
 * re-checks whether Next may be enabled. Next stores the chosen type when a TypeChip is selected
 * and opens the info input screen. A companion flag makes the screen skip ahead once when a choice
 * already exists.
 */
package com.ixbeno.ui.register

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.adgvcxz.IModel
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.UserService
import com.ixbeno.parameters
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.ui.coin.CoinActivity
import com.ixbeno.utils.AppInitializer
import com.ixbeno.utils.ex.appContext

import org.jetbrains.anko.startActivity

import top.defaults.drawabletoolbox.DrawableBuilder

class SelectGenderActivity : EmptyActivity() {

    /**
     * Preselected when its value matches the stored sexual orientation; the value is used only for
     * that default.
     */
    inner class OrientationChip(override val text: String, value: String, override var isSelected: Boolean = AppInitializer.profile.sexOrientation == value) : Chip
    /**
     * Preselected when its value matches the stored profile type; the Next handler reads value
     * again to store the choice.
     */
    inner class TypeChip(override val text: String, val value: String, override var isSelected: Boolean = AppInitializer.profile.type == value) : Chip
    /**
     * Carries no data; the adapter gives it the coin view type because it is neither a subtitle
     * nor a chip.
     */
    inner class CoinsItem : IModel
    inner class SubTitleItem(val content: String) : IModel

    /**
     * Shared by both chip kinds, so the adapter and checkNextEnable handle them the same way.
     */
    interface Chip : IModel {
        var isSelected: Boolean
        val text: String
    }

    companion object {
        /**
         * Shared across instances; once it is true, initView no longer jumps ahead to the input
         * screen by itself.
         */
        var inputStarted = false
            set(value) {
                field = value
            }
    }

    override val layoutId = R.layout.activity_register_select_gender

    /**
     * Built once when the activity object is created, so the user check picks one list for the
     * whole life of the screen. Position 0 is always the coin item and position 1 the subtitle.
     */
    private val items: List<IModel> = if (UserService.getUser() == null) {
        arrayListOf<IModel>(
                CoinsItem(),
                SubTitleItem(ResourceUtils.getString(R.string.what_your_sexual_orientation)),
                OrientationChip(ResourceUtils.getString(R.string.straight), "0"),
                OrientationChip(ResourceUtils.getString(R.string.gay), "1"),
                OrientationChip(ResourceUtils.getString(R.string.bisexual), "2"))
    } else {
        arrayListOf<IModel>(
                CoinsItem(),
                SubTitleItem(ResourceUtils.getString(R.string.you_want_to_be)),
                TypeChip(ResourceUtils.getString(R.string.female) + " " + ResourceUtils.getString(R.string.cougar), "d"),
                TypeChip(ResourceUtils.getString(R.string.male) + " " + ResourceUtils.getString(R.string.cub), "b"))
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Without a user the toolbar gets a back icon; with one it gets none, matching
        // onBackPressed, which then calls finishAffinity instead of going back.
        if (UserService.getUser() == null) {
            findViewById<Toolbar>(ViewIds.toolbar).setNavigationIcon(R.mipmap.ic_back)
        } else {
            findViewById<Toolbar>(ViewIds.toolbar).setNavigationIcon(null)
        }
        val layoutBuilder = ChipsLayoutManager.newBuilder(findViewById<RecyclerView>(ViewIds.recyclerView).context)
        layoutBuilder.setOrientation(1)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutBuilder.build()
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = ChipsAdapter()
        findViewById<TextView>(ViewIds.next).setOnClickListener {
            // Only TypeChips are searched, so with the no-user list this is null and nothing is
            // stored before moving on.
            val selectedValue = items.filterIsInstance(TypeChip::class.java).firstOrNull { it.isSelected }?.value
            if (selectedValue != null) {
                AppInitializer.setType(selectedValue)
                // Each type also fixes a sexual and gender pair: "d" stores ("0", "0") and "b"
                // stores ("0", "1").
                if (selectedValue == "d") {
                    AppInitializer.setSexualAndGender("0", "0")
                } else if (selectedValue == "b") {
                    AppInitializer.setSexualAndGender("0", "1")
                }
            }
            startActivity<RegisterInputInfoActivity>()
            // Set after leaving, so a later instance of this screen does not trigger the automatic
            // jump below.
            inputStarted = true
        }
        // Must run before the check below, because the automatic jump reads the enabled state of
        // Next.
        checkNextEnable()
        // Moves on by itself once, when a choice is already made
        if (!inputStarted && findViewById<TextView>(ViewIds.next).isEnabled) {
            startActivity<RegisterInputInfoActivity>()
            inputStarted = true
        }
    }

    fun checkNextEnable() {
        // Counts selected chips of either kind. The click handler keeps this at one or fewer, and
        // since each chip's value differs, the profile defaults can preselect at most one.
        val count = items.asSequence().filterIsInstance(Chip::class.java).filter { it.isSelected }.count()
        // Next is enabled only with exactly one selected chip, whether or not a user exists.
        findViewById<TextView>(ViewIds.next).isEnabled = if (UserService.getUser() != null) {
            count == 1
        } else {
            count == 1
        }
    }

    override fun onBackPressed() {
        if (UserService.getUser() == null) {
            super.onBackPressed()
        } else {
            finishAffinity()
        }
    }

    inner class ChipsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * View types are 0 for the coin banner, 1 for the subtitle and 2 for a chip; any item that
         * is neither a subtitle nor a chip falls to the coin type.
         */
        private var coinViewType = 0
        private val subTitleViewType = 1
        private val chipViewType = 2

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            return if (item is SubTitleItem) {
                subTitleViewType
            } else if (item is Chip) {
                chipViewType
            } else {
                coinViewType
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            if (item is SubTitleItem) {
                holder.itemView.findViewById<TextView>(ViewIds.subTitle).text = item.content
            } else if (item is Chip) {
                // Selection is shown through the container's selected state and the text colour:
                // c4 when selected, c8 otherwise.
                holder.itemView.findViewById<LinearLayout>(ViewIds.chipsLayout).isSelected = item.isSelected
                if (item.isSelected) {
                    holder.itemView.findViewById<TextView>(ViewIds.chips).setTextColor(ResourceUtils.getColor(R.color.c4))
                } else {
                    holder.itemView.findViewById<TextView>(ViewIds.chips).setTextColor(ResourceUtils.getColor(R.color.c8))
                }
                holder.itemView.findViewById<TextView>(ViewIds.chips).text = item.text
                holder.itemView.findViewById<TextView>(ViewIds.chips).setOnClickListener {
                    // Tapping the chip that is already selected does nothing, so a choice can be
                    // changed but not cleared. Other chips are found by having different text and
                    // are all deselected.
                    if (!item.isSelected) {
                        items.asSequence().filter { it is Chip && it.text != item.text }.filterIsInstance(Chip::class.java).forEach { it.isSelected = false }
                        item.isSelected = true
                        // The whole list is redrawn because the previously selected chip can be at
                        // any position.
                        notifyDataSetChanged()
                        checkNextEnable()
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when {
                viewType == subTitleViewType -> {
                    val view = LayoutInflater.from(this@SelectGenderActivity).inflate(R.layout.item_register_sub_title, parent, false)
                    val _layoutParams = view.layoutParams
                    // The subtitle spans the screen width minus 32 dp on each side; for example, a
                    // 1080 px screen at 3x density gives 1080 - 96 * 2 = 888 px.
                    _layoutParams.width = appContext().resources.displayMetrics.widthPixels - ResourceUtils.dpToPx(32).toInt() * 2
                    _layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    view.layoutParams = _layoutParams
                    object : RecyclerView.ViewHolder(view) {}
                }
                viewType == chipViewType -> {
                    val view = LayoutInflater.from(this@SelectGenderActivity).inflate(R.layout.item_register_chip, parent, false)
                    object : RecyclerView.ViewHolder(view) {}
                }
                else -> {
                    val view = LayoutInflater.from(this@SelectGenderActivity).inflate(R.layout.item_register_coin, parent, false)
                    // The reward count from parameters is formatted into the banner text.
                    view.findViewById<TextView>(ViewIds.getCoins).text = String.format(ResourceUtils.getString(R.string.add_your_profile_info_you_will_get_49_coins_rewarded), parameters.register_receive_coins)
                    // A rounded rectangle with a 45-degree linear gradient between the two given
                    // colours.
                    view.findViewById<LinearLayout>(ViewIds.coinsLayout).background = DrawableBuilder()
                            .rectangle()
                            .rounded()
                            .gradient()
                            .linearGradient()
                            .angle(45)
                            .startColor(Color.parseColor("#3495f5"))
                            .endColor(Color.parseColor("#5eadff"))
                            .build()
                    // Tapping the banner opens the coin screen.
                    view.findViewById<LinearLayout>(ViewIds.coinsLayout).setOnClickListener {
                        CoinActivity.start(it.context)
                    }
                    object : RecyclerView.ViewHolder(view) {}
                }
            }
        }
    }

}

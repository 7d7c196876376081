/*
 * Lets the user pick an ordered set of languages shown as chips, with the chosen ones first, a
 * spacer row, then the rest. The comma-separated "data" extra seeds the chosen group, and taps
 * move entries between the groups, up to the "data1" limit. The adapter's arr list and
 * selectedCount together define every row: positions below selectedCount are chosen entries,
 * position selectedCount is the spacer, and later positions map to arr[position - 1]. The done
 * item maps the chosen names to Translator's translated names, posts SetLanguage and closes the
 * screen. If nothing is chosen and "data2" is false, it refuses and stays open.
 */
package com.ixbeno.ui.profile.languages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.dp
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.stringArray
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import com.ixbeno.utils.SetLanguage
import com.ixbeno.utils.LanguageUtil
import com.ixbeno.utils.Translator
import com.ixbeno.utils.ex.app

class LanguagesActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

    override val layoutId: Int = R.layout.activity_languages
    private var _presenter: ActivityViewModel = ActivityViewModel()
    override val viewModel: ActivityViewModel
        get() = _presenter

    /**
     * Upper bound on chosen languages; it defaults to 5 when the extra is absent.
     */
    private val max by lazy { intent.getIntExtra("data1", 5) }
    /**
     * Whether done may post an empty selection; it defaults to true.
     */
    private val allowEmpty by lazy { intent.getBooleanExtra("data2", true) }

    override fun initView(savedInstanceState: Bundle?) {
        val data = intent.getStringExtra("data")?.split(",")
        val list = ArrayList<String>()
        // Blank pieces are dropped, so a missing extra, "" or "A,,B" never adds an empty chosen
        // entry.
        for (s in data ?: ArrayList()) {
            if (s.isNotEmpty()) list.add(s)
        }
        val adapter = LanguageAdapter(list)
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationIcon(R.mipmap.ic_editprofile_back)
        supportActionBar?.setTitle(R.string.languages)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =
            ChipsLayoutManager
                .newBuilder(this)
                .apply { setOrientation(1) }.build()
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The adapter is read back from the RecyclerView rather than kept in a field.
        val adapter = findViewById<RecyclerView>(ViewIds.recyclerView).adapter as LanguageAdapter

        // Each chosen name's position in languages_arr picks the matching entry of
        // translatedLanguages(), so the two arrays must share order. The results are then joined
        // with commas.
        val languages =
            adapter.arr.subList(0, adapter.selectedCount)
                .map {
                    Translator.translatedLanguages()[
                        R.array.languages_arr.stringArray.indexOf(it)]
                }.joinToString(",") { it }
        // With nothing chosen and allowEmpty false, false is returned, nothing is posted and the
        // activity stays open.
        return if (adapter.selectedCount != 0 || allowEmpty) {
            SetLanguage(languages).post()
            finish()
            super.onOptionsItemSelected(item)
        }else{
            false
        }
    }

    inner class LanguageAdapter(languages: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Holds every language once: the chosen prefix in chosen order, followed by the remaining
         * languages_arr entries.
         */
        var arr: ArrayList<String> = ArrayList()
            private set

        /**
         * Length of arr's chosen prefix, which is also the adapter position of the spacer row.
         */
        var selectedCount = 0
        /**
         * For example, with selectedCount 2, positions 0 and 1 are type 0, position 2 is the small
         * spacer (type 2) and position 3 is type 0. With nothing chosen, position 0 is the large
         * spacer (type 1).
         */
        override fun getItemViewType(position: Int): Int {
            return with(selectedCount) {
                when (position) {
                    this -> {
                        if (this == 0) {
                            1
                        } else {
                            2
                        }
                    }
                    else -> {
                        0
                    }
                }
            }
        }

        init {
            val currentLocale = app().resources.configuration.locale
            val allLanguages = R.array.languages_arr.stringArray
            app().resources.let { LanguageUtil.applyLocale(it, currentLocale) }
            selectedCount = languages.size
            languages.let { selected ->
                arr.addAll(selected + allLanguages.filter { it !in selected })
            }
        }

        override fun getItemCount(): Int {
            // The extra 1 is the spacer row, which has no arr entry.
            return 1 + arr.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                0 -> {
                    val itemView = holder.itemView
                    // Rows before the spacer index arr directly.
                    if (position < selectedCount) {
                        itemView.findViewById<TextView>(ViewIds.language).text =
                            Translator.translateLanguage(arr[position])
                        itemView.findViewById<ImageView>(ViewIds.delete).visibility = View.VISIBLE
                        itemView
                            .findViewById<LinearLayout>(ViewIds.languageLayout)
                            .isSelected = true
                        // Deselecting moves the entry to the end of the shrunken prefix, making it
                        // the first unchosen item. For example, arr [B,D,A,C] with count 2,
                        // tapping position 0 gives [D,B,A,C] with count 1.
                        itemView.setOnClickListener {
                            arr.removeAt(position).let { language ->
                                arr.add(selectedCount - 1, language)
                            }
                            // A full refresh is used because the spacer moves and may switch
                            // between its small and large type.
                            notifyDataSetChanged()
                            --selectedCount
                        }
                        itemView.findViewById<TextView>(ViewIds.language)
                            .setTextColor(R.color.c4.color)
                    } else {
                        // Rows after the spacer are shifted by one to skip it.
                        itemView.findViewById<TextView>(ViewIds.language).text = Translator.translateLanguage(arr[position - 1])
                        itemView.findViewById<ImageView>(ViewIds.delete).visibility = View.INVISIBLE
                        itemView.findViewById<LinearLayout>(ViewIds.languageLayout)
                            .isSelected = false
                        itemView.setOnClickListener {
                            // At the limit, taps on unchosen rows are ignored.
                            if (selectedCount < max) {
                                // The tapped entry is appended to the chosen prefix. For example,
                                // arr [B,A,C] with count 1, tapping position 3 (C) gives [B,C,A].
                                arr.removeAt(position - 1)
                                    .let { language ->
                                        arr.add(selectedCount, language)
                                    }
                                // The refreshed range runs from the old spacer position through
                                // the tapped row; in the example that is positions 1 to 3,
                                // covering every row whose content shifted.
                                notifyItemRangeChanged(selectedCount, position - selectedCount + 1)
                                ++selectedCount
                            }
                        }
                        itemView.findViewById<TextView>(ViewIds.language)
                            .setTextColor(R.color.c8.color)
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return when (viewType) {
                // Type 1 is the spacer when nothing is chosen, 56dp tall.
                1 -> {
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_empty,
                        parent,
                        false
                    ).apply {
                        layoutParams.apply {
                            this.height = 56.dp.toInt()
                        }
                        // Reassigning layoutParams makes the view pick up the changed height.
                        layoutParams = layoutParams
                    }.let {
                        SpacerHolderLarge(
                            it
                        )
                    }
                }
                // Type 2 is the spacer between the chosen and unchosen groups, 24dp tall.
                2 -> {
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_empty,
                        parent,
                        false
                    ).apply {
                        layoutParams.apply {
                            this.height = 24.dp.toInt()
                        }
                        layoutParams = layoutParams
                    }.let {
                        SpacerHolderSmall(
                            it
                        )
                    }
                }
                else -> {
                    // Type 0 is every language chip, chosen or not.
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_languages,
                        parent,
                        false
                    ).let {
                        LanguageItemHolder(
                            it
                        )
                    }
                }
            }
        }
    }
}

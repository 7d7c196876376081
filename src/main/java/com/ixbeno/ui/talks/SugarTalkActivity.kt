/*
 * Shows one talk passed in through the intent under "data": a header image or extra top padding,
 * the question, a description cut to three lines with a clickable expand label, and two pages of
 * answer lists under custom-styled tabs. initView reads the model first, because the app bar
 * listener, the lazily built fragment list and the event handlers all read sugarTalksItem. The
 * pager adapter serves the fragment list, and a page-scroll listener restyles the tab labels so
 * the settled page's label is large and colored c4. initBinding hides the answer button when a
 * submit or delete event carries this talk's id.
 */
package com.ixbeno.ui.talks

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.adgvcxz.addTo
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.statusBarHeight as getStatusBarHeight
import com.statusbar.util.StatusBarUtil
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.items.talks.ItemTalkModel
import com.ixbeno.ui.base.EmptyActivity
import com.ixbeno.utils.DeleteAnswerSuccess
import com.ixbeno.utils.SubmitAnswerSuccess
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.updateMargin
import kotlinx.android.synthetic.main.activity_sugar_talk.*
import org.jetbrains.anko.internals.AnkoInternals

class SugarTalkActivity : EmptyActivity() {

    override val layoutId = R.layout.activity_sugar_talk

    /**
     * Set once in initView from the intent extra; the event handlers, fragments and listeners all
     * read it, so none of them may run before that assignment.
     */
    lateinit var sugarTalksItem: ItemTalkModel
    lateinit var answerButton: MaterialButton

    override fun initBinding() {
        // Matches on topicId against this talk's id, so events for other talks are ignored; the
        // success toast is posted 200 ms later through the button's view queue.
        EventBus.toObservable(SubmitAnswerSuccess::class.java).subscribe {
            if (it.topicId == sugarTalksItem.talkId) {
                answer.visibility = View.GONE
                answer.postDelayed({ EventBus.post(ShowSuccessToast(ResourceUtils.getString(R.string.answer_success))) }, 200)
            }
        }.addTo(disposables)

        // Deleting an answer with a matching id also hides the button, the same as submitting one.
        EventBus.toObservable(DeleteAnswerSuccess::class.java).subscribe {
            if (it.id == sugarTalksItem.talkId) {
                answer.visibility = View.GONE
            }
        }.addTo(disposables)
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTranslucent(this, 0)

        // The !! throws if the activity was started without a "data" parcelable; start() always
        // supplies it.
        sugarTalksItem = intent.getParcelableExtra<ItemTalkModel>("data")!!
        // Moves the back button down by the status bar height so it does not sit under the status
        // bar.
        back.updateMargin(getStatusBarHeight())
        answerButton = answer

        if (sugarTalksItem.talkImage.isEmpty()) {
            talkImage.visibility = View.GONE
            // Posted because back.height is still 0 before layout; the question's top padding
            // becomes status bar + back button height + 40dp so it clears the button when no image
            // fills the header.
            back.post { talkQuestion.setPadding(talkQuestion.paddingLeft, getStatusBarHeight() + back.height + ResourceUtils.dpToPx(40).toInt(), talkQuestion.paddingRight, talkQuestion.paddingBottom) }
            back.setColorFilter(ResourceUtils.getColor(R.color.c1))
        } else {
            talkImage.visibility = View.VISIBLE
            // Only the first image of the talk is loaded, with a placeholder shown until it
            // arrives.
            val builder = GlideBuilder(talkImage, sugarTalksItem.talkImage.first())
            builder.placeholder(R.mipmap.imagedefault_talks)
            builder.load()
        }
        talkQuestion.text = sugarTalksItem.talkQuestion
        talkDes.text = sugarTalksItem.talkDes

        answer.visibility = if (sugarTalksItem.haveAnswered) View.GONE else View.VISIBLE

        back.setOnClickListener { onBackPressed() }

        // Read once before the listener starts changing it, so each offset computes padding from
        // the original value instead of stacking on the last one.
        val tabLayoutPaddingTop = tabs.paddingTop
        // abs(abs(offset) - totalScrollRange) is how far the header still is from fully collapsed;
        // for example, with range 600 and image height 400, offset -300 gives 300 ≤ 400 and the
        // tint c1, while offset 0 gives 600 and the tint c4. With a 60px status bar and original
        // padding 0, a fully collapsed header (offset -600) gives the tabs a top padding of 60.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (sugarTalksItem.talkImage.isNotEmpty()) {
                if (Math.abs(Math.abs(verticalOffset) - appBarLayout.totalScrollRange) <= talkImage.height) {
                    back.setColorFilter(ResourceUtils.getColor(R.color.c1))
                } else {
                    back.setColorFilter(ResourceUtils.getColor(R.color.c4))
                }
            }
            // Push the tabs below the status bar as the header collapses
            tabs.setPadding(tabs.paddingLeft,
                    tabLayoutPaddingTop + getStatusBarHeight() - Math.abs(Math.abs(verticalOffset) - appBarLayout.totalScrollRange),
                    tabs.paddingRight, tabs.paddingBottom)
        })

        talkDes.setupExpandableText(3, ResourceUtils.getString(R.string.more))
        // Only certified users reach the answer form; others get a failure toast.
        answer.setOnClickListener { if (UserService.isCertified())SubmitAnswerActivity.start(this, sugarTalksItem.talkId) else EventBus.post(ShowFailedToast(ResourceUtils.getString(R.string.after_passing_the_profile_review_you_can_add_answers))) }

        viewPager.adapter = FragmentsAdapter()
        // setupWithViewPager creates one tab per adapter page, so it must come before setupTabs,
        // which looks the tabs up with getTabAt.
        tabs.setupWithViewPager(viewPager)

        tabs.setupTabs(viewPager)
    }

    /**
     * Built on first access by the adapter, after sugarTalksItem is set; the two fragments get the
     * same id, question and answer-count label and differ only in "data1" ("2" for page 0, "1" for
     * page 1).
     */
    private val fragments: List<TalkAnswersFragment> by lazy {
        listOf(TalkAnswersFragment().apply {
            arguments = bundleOf(
                    "data" to sugarTalksItem.talkId,
                    "data1" to "2",
                    "data2" to sugarTalksItem.talkQuestion,
                    "data3" to "${sugarTalksItem.answerCount} ${ResourceUtils.getString(R.string.count_answers)}")
        }, TalkAnswersFragment().apply {
            arguments = bundleOf(
                    "data" to sugarTalksItem.talkId,
                    "data1" to "1",
                    "data2" to sugarTalksItem.talkQuestion,
                    "data3" to "${sugarTalksItem.answerCount} ${ResourceUtils.getString(R.string.count_answers)}")
        })
    }

    /**
     * Serves the fixed fragment list, so the page count is that list's size, two.
     */
    inner class FragmentsAdapter : FragmentPagerAdapter(supportFragmentManager) {

        override fun getItem(position: Int): Fragment {
            return fragments.get(position)
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    companion object {
        fun start(context: Context, sugarTalksItem: ItemTalkModel) {
            // Puts the model under the same "data" key that initView reads back.
            AnkoInternals.internalStartActivity(context, SugarTalkActivity::class.java, arrayOf("data" to sugarTalksItem))
        }
    }

    /**
     * Gives each tab a 120dp bottom-centered TextView; titles pair with pages by index, and tab 0
     * starts in the selected style (18sp, c4) while the other starts at 15sp, c8.
     */
    private fun TabLayout.setupTabs(viewPager: ViewPager) {
        arrayOf(ResourceUtils.getString(R.string.hot), ResourceUtils.getString(R.string.new_)).forEachIndexed { index, tab ->
            getTabAt(index)?.let {
                val textView = TextView(this@SugarTalkActivity)
                textView.layoutParams = ViewGroup.LayoutParams(ResourceUtils.dpToPx(120).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
                textView.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                if (index == 0) {
                    textView.textSize = 18f
                    textView.setTextColor(ResourceUtils.getColor(R.color.c4))
                } else {
                    textView.textSize = 15f
                    textView.setTextColor(ResourceUtils.getColor(R.color.c8))
                }
                textView.text = tab
                textView.setPadding(ResourceUtils.dpToPx(8).toInt(), 0, ResourceUtils.dpToPx(8).toInt(), ResourceUtils.dpToPx(10).toInt())
                it.customView = textView
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            // While swiping, the tabs at floor and ceil of position + offset are left as they are
            // and every other tab is reset; for example, position 0 with offset 0.4 gives 0 and 1,
            // which with two pages covers both tabs.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (positionOffset != 0f) {
                    var leftFixPosition = (position + positionOffset).toInt()
                    var rightFixPosition = Math.ceil((position + positionOffset).toDouble()).toInt()
                    fragments.indices.forEach {
                        val textView = getTabAt(it)?.customView as TextView? ?: return@forEach
                        if (leftFixPosition == it || rightFixPosition == it) {
                        } else {
                            textView.textSize = 15f
                            textView.setTextColor(ResourceUtils.getColor(R.color.c8))
                        }
                    }
                } else {
                    // Once the scroll settles at offset 0, only the tab at position gets the large
                    // c4 style.
                    fragments.indices.forEach {
                        val textView = getTabAt(it)?.customView as TextView? ?: return@forEach
                        if (position == it) {
                            textView.textSize = 18f
                            textView.setTextColor(ResourceUtils.getColor(R.color.c4))
                        } else {
                            textView.textSize = 15f
                            textView.setTextColor(ResourceUtils.getColor(R.color.c8))
                        }
                    }
                }
            }

            override fun onPageSelected(position: Int) {
            }
        })
    }

    // Cuts the text after maxLines and appends "..." plus a clickable expand label
    private fun TextView.setupExpandableText(maxLines: Int, expandText: String) {
        val realTextView = this
        // The full text goes into the tag only on the first call, so later calls never overwrite
        // it with truncated text; HighlightClickSpan restores from it.
        if (realTextView.tag == null) {
            realTextView.tag = realTextView.text;
        }
        realTextView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the truncation runs once; the setText calls below trigger
                // another layout that would otherwise cut the text again.
                realTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (maxLines <= 0) {
                    var lineEndIndex = realTextView.layout.getLineEnd(0)
                    // Keeps the line's text minus the label length minus 2 to make room for "..."
                    // and the label; with line end 100 and a 4-character label, 94 characters
                    // stay, and a line shorter than label + 2 makes subSequence throw.
                    var text = realTextView.text.subSequence(0, lineEndIndex - expandText.length - 2).toString() + "..." + expandText
                    realTextView.text = text
                    // Clickable spans only receive taps when the TextView uses LinkMovementMethod.
                    realTextView.movementMethod = LinkMovementMethod.getInstance()
                    realTextView.setText(highlightFor(Html.fromHtml(realTextView.text.toString()), realTextView, expandText), TextView.BufferType.SPANNABLE)
                    return
                }
                // Text of exactly maxLines lines is cut as well, because the test is >=.
                if (realTextView.lineCount >= maxLines) {
                    var lineEndIndex = realTextView.layout.getLineEnd(maxLines - 1)
                    var text = realTextView.text.subSequence(0, lineEndIndex - expandText.length - 2).toString() + "..." + expandText
                    realTextView.text = text
                    realTextView.movementMethod = LinkMovementMethod.getInstance()
                    // Newlines become <br /> first so Html.fromHtml keeps the line breaks instead
                    // of folding them into spaces.
                    realTextView.setText(highlightFor(Html.fromHtml((realTextView.text.toString()).replace("\n", "<br />")), realTextView, expandText), TextView.BufferType.SPANNABLE)
                }
            }
        })
    }

    /**
     * Searches the plain text of the parsed HTML and spans only the last match, which is the
     * appended label, so the same word earlier in the description stays plain; the 0 flag sets no
     * span behavior.
     */
    private fun highlightFor(last: Spanned, textView: TextView, keyword: String): SpannableStringBuilder {
        val html = last.toString()
        val spannableStringBuilder = SpannableStringBuilder(last)
        if (html.contains(keyword)) {
            // The span covers only the last occurrence of the keyword in the plain text.
            spannableStringBuilder.setSpan(HighlightClickSpan(textView, ResourceUtils.getColor(R.color.c1)), html.lastIndexOf(keyword), html.lastIndexOf(keyword) + keyword.length, 0)
        }
        return spannableStringBuilder
    }

    abstract class StyledClickableSpan(c: Int, f: Boolean) : ClickableSpan() {
        /**
         * -0x1 marks "no color"; since it is also opaque white as ARGB, passing white leaves the
         * paint color untouched.
         */
        private var color: Int = -0x1
        private var textSize: Float = -1f
        private var underlined: Boolean = true

        init {
            underlined = f
            color = c
        }

        override fun updateDrawState(ds: TextPaint) {
            if (color != -0x1) {
                ds.setColor(color)
            }
            if (textSize > 0) {
                ds.setTextSize(textSize)
            }
            // Underline always follows the constructor flag; HighlightClickSpan passes false.
            ds.setUnderlineText(underlined)
        }
    }

    class HighlightClickSpan(private val textView: TextView, color: Int) : StyledClickableSpan(color, false) {
        /**
         * Puts back the full text saved in the tag; if the tag is not a CharSequence, the click
         * does nothing.
         */
        override fun onClick(widget: View) {
            // The full text was kept in the tag before truncation
            (textView.tag as? CharSequence)?.let { textView.text = it }
        }
    }
}

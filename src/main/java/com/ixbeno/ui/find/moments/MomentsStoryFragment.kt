/*
 * Builds a four-page screen: a ViewPager fed by MomentsPagerAdapter and a TabLayout whose tabs use
 * custom TextViews. While the pager scrolls, the tab labels grow and shrink between a normal and a
 * highlighted size, and two header views appear only on certain pages: the post icon on page 2 and
 * the my-meetup link on page 3. The post icon asks for camera permission, checks
 * MomentsHelper.postMoments, opens a multi-photo picker and passes any chosen photos to
 * PostMomentsActivity. initLayout must set the adapter and link the tabs before initTabLayout2
 * runs, because that method needs the tabs to exist already.
 */
package com.ixbeno.ui.find.moments

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.adgvcxz.addTo
import com.google.android.material.tabs.TabLayout
import com.torririx.base.util.ex.cameraPermission
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.dp
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.UserService
import com.ixbeno.ui.base.BaseLayoutFragment
import com.ixbeno.ui.meetup.MeetupFragment
import com.ixbeno.ui.meetup.MyMeetupActivity
import com.ixbeno.ui.moments.PostMomentsActivity
import com.ixbeno.ui.talks.TalksFragment
import com.ixbeno.utils.MomentsHelper
import com.ixbeno.utils.TakePhotoHelper
import com.ixbeno.utils.ex.appContext
import com.ixbeno.utils.pay.PayRoute
import org.jetbrains.anko.startActivity

class MomentsStoryFragment : BaseLayoutFragment() {
    override val layoutId: Int = R.layout.fragment_moment_main
    /**
     * Pixel values read from dimension resources, so every setTextSize call uses COMPLEX_UNIT_PX;
     * deltaTextSize is the span that scrolling interpolates across.
     */
    val normalTextSize = appContext().resources.getDimension(R.dimen.moments_tab_normal)
    val highlightTextSize = appContext().resources.getDimension(R.dimen.moments_tab_selected)
    val deltaTextSize = highlightTextSize - normalTextSize
    /**
     * Order gives the page index and must match the names array in initTabLayout2.
     */
    private val fragments = listOf(
        TalksFragment(),
        StoryFragment(),
        MomentsAllFragment(),
        MeetupFragment()
    )

    /**
     * Fits a custom TextView to each of the four tabs, then registers one page-change listener.
     * Tabs must already exist (from setupWithViewPager), or getTabAt returns null and the label is
     * never attached.
     */
    private fun initTabLayout2(tablayout: TabLayout, viewPager: ViewPager) {
        var m = 0
        val names = arrayOf(
            R.string.sugar_talks.string,
            R.string.story.string,
            R.string.moments.string,
            R.string.meetup.string,
        )
        while (m < 4) {
            val tab = tablayout.getTabAt(m)
            val textView = TextView(activity)
            textView.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            textView.gravity = Gravity.CENTER or Gravity.BOTTOM
            // Page 0 is the starting page, so only the first label starts highlighted.
            if (m == 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, highlightTextSize)
                textView.setTextColor(R.color.c4.color)
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize)
                textView.setTextColor(R.color.c16.color)
            }
            textView.text = names[m]
            textView.setPadding(
                8.dp.toInt(), 0,
                8.dp.toInt(), 10.dp.toInt()
            )
            tab?.customView = textView

            // Pre-increment: once the fourth tab (m = 3) is built, m becomes 4, the listener is
            // added exactly once and the loop ends.
            if (++m > 3) {
                (viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        // Visibility is worked out again on every scroll callback from the left
                        // page index, so it flips as soon as a drag crosses into the neighbouring
                        // page.
                        requireView().findViewById<View>(ViewIds.filter).visibility = if (position == 2) View.VISIBLE else View.GONE
                        requireView().findViewById<View>(ViewIds.myMeetup).visibility = if (position == 3) View.VISIBLE else View.GONE
                        if (positionOffset != 0f) {
                            // Interpolate the text size of the two tabs the pager is between
                            val mIndex = (position + positionOffset).toInt()
                            val mNextIndex = Math.ceil((position + positionOffset).toDouble()).toInt()
                            // The non-null casts throw if either tab lacks its custom TextView.
                            val mIndexTab = (tablayout.getTabAt(mIndex)?.customView) as TextView
                            val mNextIndexTab =
                                (tablayout.getTabAt(mNextIndex)?.customView) as TextView

                            mIndexTab.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                normalTextSize + (1 - positionOffset) * deltaTextSize
                            )
                            mNextIndexTab.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                normalTextSize + positionOffset * deltaTextSize
                            )

                            // Every tab other than the two being interpolated is reset to the
                            // normal size and colour; the two moving tabs keep whatever colour
                            // they had.
                            var i = 0
                            val len = fragments.size - 1
                            if (i <= len) {
                                do {
                                    val customView = tablayout.getTabAt(i)?.customView as TextView?
                                    if (customView != null) {
                                        if (mIndex != i && mNextIndex != i) {
                                            customView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize)
                                            customView.setTextColor(R.color.c16.color)
                                        }
                                    }
                                    ++i
                                } while (i <= len)
                            }
                        } else {
                            // With no offset the pager has settled, so the tab at position gets
                            // the highlight size and colour and all the others get the normal
                            // style.
                            var i = 0
                            val len = fragments.size - 1
                            if (i <= len) {
                                do {
                                    val customView = tablayout.getTabAt(i)?.customView as TextView?
                                    if (customView != null) {
                                        if (position == i) {
                                            customView.setTextSize(TypedValue.COMPLEX_UNIT_PX, highlightTextSize)
                                            customView.setTextColor(R.color.c4.color)
                                        } else {
                                            customView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize)
                                            customView.setTextColor(R.color.c16.color)
                                        }
                                    }
                                    ++i
                                } while (i <= len)
                            }
                        }
                        // Tab mode is forced to scrollable on every scroll and selection event.
                        tablayout.setTabMode(TabLayout.MODE_SCROLLABLE)
                    }

                    override fun onPageSelected(position: Int) {
                        tablayout.setTabMode(TabLayout.MODE_SCROLLABLE)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
                break
            }
        }
    }

    override fun View.initLayout() {
        requireView().findViewById<ViewPager>(ViewIds.viewPager).adapter = MomentsPagerAdapter()
        // With four pages, a limit of 4 keeps every child fragment attached instead of recreating
        // it on swipe.
        requireView().findViewById<ViewPager>(ViewIds.viewPager).offscreenPageLimit = 4
        // Creates one tab per adapter page. The adapter gives no page titles, so the custom views
        // added next supply the labels.
        requireView().findViewById<TabLayout>(ViewIds.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(ViewIds.viewPager))
        requireView().findViewById<TabLayout>(ViewIds.tabLayout)
            .apply { initTabLayout2(this, requireView().findViewById<ViewPager>(ViewIds.viewPager)) }

        requireView().findViewById<ImageView>(ViewIds.filter).setImageResource(R.mipmap.ic_post)
        requireView().findViewById<ImageView>(ViewIds.filter).setColorFilter(R.color.c4.color)
        requireView().findViewById<ImageView>(ViewIds.filter).setOnClickListener {
                requireActivity()
                    .cameraPermission()
                    .filter { MomentsHelper.postMoments(requireActivity(), PayRoute.MomentsListPost) }
                    .subscribe { granted ->
                        if (granted) {
                            // Opens a picker for up to 4 photos; an empty result starts nothing.
                            TakePhotoHelper(this@MomentsStoryFragment).chooseMultiplePhoto(
                                if (UserService.isVip()) 4 else 4,
                                true
                            ) { photos ->
                                if (photos.isNotEmpty()) {
                                    PostMomentsActivity.start(requireContext(), photos)
                                }
                            }
                        }
                    }
                    .addTo(disposables)
            }
        requireView().findViewById<TextView>(ViewIds.myMeetup).setOnClickListener { requireContext().startActivity<MyMeetupActivity>() }
    }

    /**
     * Behaviour 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page is resumed.
     * getItem hands back the same prebuilt instances from fragments.
     */
    inner class MomentsPagerAdapter : FragmentPagerAdapter(childFragmentManager, 1) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }
}

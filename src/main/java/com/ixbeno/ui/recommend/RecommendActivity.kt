/*
 * Shows a pager of recommendation lists, one RecommendFragment per type string, with a row of tab
 * views above it and a title that follows the selected type. The type list decides everything by
 * index: page i, fragment i and tab i all belong to types[i]. initView sets up the icons, the
 * adapter and the page listener. It then reads the requested type from the intent extra "data" and
 * finishes if that type is not in the list. Otherwise it sets the title at once and selects that
 * tab and page after a short delay.
 */
package com.ixbeno.ui.recommend

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.torririx.base.util.ex.ResourceUtils.getString as resString
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.base.BaseActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RecommendActivity : BaseActivity<ActivityViewModel, ActivityPresenter>() {

  override val viewModel = ActivityViewModel()

  override val layoutId = R.layout.activity_user_recommend

  /**
   * The order here is the page and tab order. Type D users get four types and everyone else gets
   * three, so the fourth tab is only used for type D.
   */
  private val types = if (UserService.isTypeD()) {
    listOf("2", "4", "1", "3")
  } else {
    listOf("7", "6", "5")
  }

  /**
   * Lazy, so the fragments are built when the adapter first asks for them, one per type in the
   * same order, so fragments[i] always matches types[i].
   */
  private val fragments by lazy {
    types.map {
      RecommendFragment.newInstance(it)
    }
  }

  /**
   * There are always four tab views, even when only three types exist, so loops over tabs must
   * either check visibility or zip with types.
   */
  private val tabs by lazy {
    listOf(
        findViewById<View>(ViewIds.tab1),
        findViewById(ViewIds.tab2),
        findViewById(ViewIds.tab3),
        findViewById(ViewIds.tab4)
    )
  }

  override fun initView(savedInstanceState: Bundle?) {
    super.initView(savedInstanceState)
    // A limit of 3 keeps the pages on either side of the current one, which covers every page of
    // this pager (at most four) while switching tabs.
    findViewById<ViewPager>(ViewIds.viewPager).offscreenPageLimit = 3

    supportActionBar?.title = resString(R.string.recommended_list)

    findViewById<Toolbar>(ViewIds.toolbar).setNavigationIcon(R.mipmap.ic_editprofile_back)

    // The fourth tab is hidden when there are three types. This must happen before the click
    // listeners at the end of initView, which skip tabs that are not visible.
    val view = findViewById<View>(ViewIds.tab4)

    if (UserService.isTypeD()) {
      view.visibility = View.VISIBLE
    } else {
      view.visibility = View.GONE
    }

    // zip stops at the shorter list, so with three types the fourth tab gets no icon. For example,
    // types 7, 6, 5 give tab1 the male photos icon, tab2 the like icon and tab3 the location icon.
    tabs.zip(types).forEach {
      val imageView = it.first.findViewById<ImageView>(ViewIds.tabImage)
      when (it.second) {
        "7" -> imageView.setImageResource(R.drawable.ic_user_recommend_photos_male)
        "6", "4" -> imageView.setImageResource(R.drawable.ic_user_recommend_like)
        "2" -> imageView.setImageResource(R.drawable.ic_user_recommend_photos_female)
        "1" -> imageView.setImageResource(R.drawable.ic_user_recommend_contact)
        "3", "5" -> imageView.setImageResource(R.drawable.ic_user_recommend_location)
      }
    }

    findViewById<ViewPager>(ViewIds.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
      override fun getItem(position: Int): RecommendFragment {
        return fragments[position]
      }

      override fun getCount(): Int {
        return fragments.size
      }
    }


    findViewById<ViewPager>(ViewIds.viewPager).addOnPageChangeListener(
        object : ViewPager.OnPageChangeListener {
          override fun onPageScrollStateChanged(state: Int) {

          }

          override fun onPageScrolled(position: Int, positionOffset: Float,
              positionOffsetPixels: Int) {

          }

          // Called on swipes and on tab clicks. It updates the title for the new type and shows
          // the selection marks only on the tab whose index equals the page.
          override fun onPageSelected(position: Int) {

            when (types[position]) {
              "7" -> findViewById<TextView>(ViewIds.typeTitle).setText(R.string.wanna_view_more_photos)
              "6", "4" -> findViewById<TextView>(ViewIds.typeTitle).setText(R.string.check_out_who_are_well_liked)
              "2" -> findViewById<TextView>(ViewIds.typeTitle).setText(R.string.wanna_view_more_photos)
              "1" -> findViewById<TextView>(ViewIds.typeTitle).setText(R.string.start_chatting_immediately)
              "3", "5" -> findViewById<TextView>(ViewIds.typeTitle).setText(R.string.your_nearest_newbie)
            }

            tabs.forEachIndexed { index, view ->
              view.isSelected = position == index
              view.findViewById<ImageView>(ViewIds.leftImage).visibility = if (position != index) {
                View.INVISIBLE
              } else {
                View.VISIBLE
              }
              view.findViewById<ImageView>(ViewIds.line).visibility = if (position != index) {
                View.INVISIBLE
              } else {
                View.VISIBLE
              }
              view.findViewById<ImageView>(ViewIds.triangle).visibility = if (position != index) {
                View.INVISIBLE
              } else {
                View.VISIBLE
              }
            }
          }
        }
    )

    // indexOfFirst gives -1 when the extra is missing or is not one of this user's types, for
    // example "2" for a user who is not type D.
    val position = types.indexOfFirst { it == intent.getStringExtra("data") }
    if (position < 0) {
      // Returning right away means no title, delayed selection or click listener is set up for a
      // screen that is closing.
      finish()
      return
    }

    // The title is set here because setCurrentItem does not call onPageSelected when the page is
    // already current, which is the case for position 0.
    when (intent.getStringExtra("data")) {
      "7" -> findViewById<TextView>(ViewIds.typeTitle).setText(R.string.wanna_view_more_photos)
      "6", "4" -> findViewById<TextView>(ViewIds.typeTitle).setText(R.string.check_out_who_are_well_liked)
      "2" -> findViewById<TextView>(ViewIds.typeTitle).setText(R.string.wanna_view_more_photos)
      "1" -> findViewById<TextView>(ViewIds.typeTitle).setText(R.string.start_chatting_immediately)
      "3", "5" -> findViewById<TextView>(ViewIds.typeTitle).setText(R.string.your_nearest_newbie)
    }

    // Selects the requested tab after a short delay
    lifecycleScope.launch {
      // This runs on lifecycleScope, so the selection is dropped if the activity is destroyed
      // within the 50 ms.
      delay(50)

      // The tab is marked by hand for the same reason as the title: position 0 gets no
      // onPageSelected call.
      tabs[position].apply {
        isSelected = true
        findViewById<ImageView>(ViewIds.leftImage).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.line).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.triangle).visibility = View.VISIBLE
      }

      // Passing false jumps straight to the page without a scroll animation.
      findViewById<ViewPager>(ViewIds.viewPager).setCurrentItem(position, false)
    }

    tabs.forEachIndexed { index, view ->
      if (view.visibility == View.VISIBLE) {
        // Tab index equals page index, so a click moves the pager and onPageSelected then updates
        // the title and the marks.
        view.setOnClickListener {
          findViewById<ViewPager>(ViewIds.viewPager).currentItem = index
        }
      }
    }
  }
}

package com.ixbeno.ui.find

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.adgvcxz.AFViewModel
import com.adgvcxz.IModel

/** The find tab holds no state of its own: its pages hold theirs. */
class FindState : IModel

class FindModel : AFViewModel<FindState>() {
    override val initModel = FindState()
}

/** The find tab's pages, in the order of the tab titles. */
class FindPagerAdapter(fragment: Fragment, private val pages: List<Fragment>) :
    FragmentPagerAdapter(fragment.childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = pages.size

    override fun getItem(position: Int) = pages[position]
}

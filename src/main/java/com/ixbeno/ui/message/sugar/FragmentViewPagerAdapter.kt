package com.ixbeno.ui.message.sugar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages of fragments with their titles, paired by index (the sugar and follow screens' tabs). */
class FragmentViewPagerAdapter(private val fragments: List<Fragment>, private val titles: List<String>, manager: FragmentManager) :
    FragmentPagerAdapter(manager) {
    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]

    override fun getPageTitle(position: Int) = titles[position]
}

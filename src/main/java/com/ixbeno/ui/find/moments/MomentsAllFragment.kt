/*
 * Shows one of three MomentsFragment lists at a time inside this fragment's child fragment
 * manager, each list built with a different "data" argument and picked by the checked chip in a
 * ChipGroup. Layout setup first gives every chip the same width, then installs the chip listener,
 * then checks the first chip so a list is visible as soon as the view opens. currentFragment
 * records what is on screen, so each switchFragment call knows which fragment it replaces. The
 * keyboard is hidden on every switch and whenever the host pauses.
 */
package com.ixbeno.ui.find.moments

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.ui.base.BaseLayoutFragment
import com.ixbeno.utils.ex.hideKeyboard
import com.ixbeno.utils.ex.switchFragment

class MomentsAllFragment : BaseLayoutFragment() {

    /**
     * Null until the first chip is checked; it is handed to switchFragment as the outgoing
     * fragment, so it must be updated right after every switch.
     */
    private var currentFragment: Fragment? = null
    override val layoutId = R.layout.fragment_all_moments
    /**
     * The three instances are made once per host and reused on every switch; their order matches
     * the chip branches in the listener (hot, nearby, new).
     */
    private val fragments = listOf(
        MomentsFragment().apply {
            arguments = bundleOf("data" to "3")
        }, MomentsFragment().apply {
            arguments = bundleOf("data" to "2")
        },
        MomentsFragment().apply {
            arguments = bundleOf("data" to "1")
        }
    )

    override fun View.initLayout() {
        val arrayListOf = listOf(
            requireView().findViewById<Chip>(ViewIds.hotChip),
            requireView().findViewById<Chip>(ViewIds.nearbyChip),
            requireView().findViewById<Chip>(ViewIds.newChip)
        )
        // Give every chip the width of the widest chip background
        arrayListOf.map { it.background.intrinsicWidth }.maxOrNull()?.let { width ->
            arrayListOf.forEach {
                // The params are assigned back to the view rather than only changed in place, so
                // the new width is applied.
                it.layoutParams = it.layoutParams.apply {
                    this.width = width
                }
            }
        }
        requireView().findViewById<ChipGroup>(ViewIds.chips).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.hotChip) {
                childFragmentManager.switchFragment(fragments[0], currentFragment)
                currentFragment = fragments[0]
            } else if (checkedId == R.id.nearbyChip) {
                childFragmentManager.switchFragment(fragments[1], currentFragment)
                currentFragment = fragments[1]
            } else if (checkedId == R.id.newChip) {
                childFragmentManager.switchFragment(fragments[2], currentFragment)
                currentFragment = fragments[2]
            }
            requireActivity().hideKeyboard()
        }
        // Runs after the listener is set, so it fires that listener and shows the first list when
        // the screen opens.
        requireView().findViewById<ChipGroup>(ViewIds.chips).check(R.id.hotChip)
    }

    override fun onPause() {
        super.onPause()
        requireActivity().hideKeyboard()
    }

}

/*
 * Builds the messages tab: each row opens its own list screen, and the follows and sugars rows
 * show their unread counts inside their labels. The counts are fetched again on resume, and again
 * whenever the tab is shown after being hidden. The lambda given to UnreadBadgeManager.refreshAll
 * rewrites those two labels from the manager's follows and getSugar values.
 */
package com.ixbeno.ui.message

import android.view.View
import android.widget.TextView
import com.ixbeno.ui.base.ActivityPresenter
import com.ixbeno.ui.base.ActivityViewModel
import com.ixbeno.ui.message.follow.FollowActivity
import com.ixbeno.ui.message.like.LikeActivity
import com.ixbeno.ui.message.moments.MomentsNewsActivity
import com.ixbeno.ui.message.sugar.SugarActivity
import com.ixbeno.ui.message.visitor.VisitorListActivity
import com.ixbeno.utils.UnreadBadgeManager
import com.sudy.cougar.R
import com.torririx.base.BaseFragment
import org.jetbrains.anko.startActivity

/**
 * The messages tab: the screens of follows, sugars (with their unread counts), likes, visitors and
 * moments news over the IM's conversation list, whose rows open the chats.
 */
class MessageFragment : BaseFragment<ActivityViewModel, ActivityPresenter>() {

    override val layoutId = R.layout.fragment_message

    override val viewModel = ActivityViewModel()

    override fun initView(layout: View) {
        val context = requireContext()
        // The follows and sugars rows are also read as TextViews in refreshCounts, where their
        // text is replaced by the title plus count.
        layout.findViewById<View>(R.id.follows).setOnClickListener { context.startActivity<FollowActivity>() }
        layout.findViewById<View>(R.id.sugars).setOnClickListener { context.startActivity<SugarActivity>() }
        layout.findViewById<View>(R.id.likes).setOnClickListener { context.startActivity<LikeActivity>() }
        layout.findViewById<View>(R.id.visitors).setOnClickListener { context.startActivity<VisitorListActivity>() }
        layout.findViewById<View>(R.id.momentsNews).setOnClickListener { context.startActivity<MomentsNewsActivity>() }
    }

    override fun onResume() {
        super.onResume()
        refreshCounts()
    }

    // The main screen hides and shows its tabs rather than pausing them
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refreshCounts()
    }

    /**
     * The lambda can run after the view is gone, so it reads view only when it runs and does
     * nothing when there is none.
     */
    private fun refreshCounts() = UnreadBadgeManager.refreshAll {
        val layout = view ?: return@refreshAll
        layout.findViewById<TextView>(R.id.follows).text = entry(R.string.follower, UnreadBadgeManager.follows)
        layout.findViewById<TextView>(R.id.sugars).text = entry(R.string.sugars, UnreadBadgeManager.getSugar())
    }

    /**
     * A count of zero or less gives the title alone; otherwise the count follows in brackets, so
     * the follower title with 3 unread ends in " (3)".
     */
    private fun entry(title: Int, unread: Int) = getString(title) + if (unread > 0) " ($unread)" else ""
}

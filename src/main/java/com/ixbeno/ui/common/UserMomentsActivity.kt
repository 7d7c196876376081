/*
 * Moments list for a user or for a hashtag topic. start passes a user id, a hashtag title and a
 * topic id. A non-empty topic id switches the request to GetTopicMoments and turns off hashtag
 * links in the rows, and the bar title falls back to the moments string when no hashtag title is
 * given.
 */
package com.ixbeno.ui.common

import android.content.Context
import android.os.Bundle
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.content.request.GetTopicMoments
import com.ixbeno.content.response.Moments
import com.ixbeno.items.moments.ItemMomentsItemView
import com.ixbeno.items.moments.toItemViewModel
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.network.request.moments.UserMomentsListRequest
import com.ixbeno.ui.base.BaseRequestListActivity
import com.sudy.cougar.R
import com.torririx.base.util.ex.string
import io.reactivex.Observable
import org.jetbrains.anko.startActivity

/** The moments of one user or, given a hashtag id, of that topic. */
class UserMomentsActivity : BaseRequestListActivity<Moments>() {

    companion object {
        fun start(context: Context, userId: String, hashTag: String = "", hashTagId: String = "") {
            context.startActivity<UserMomentsActivity>("data" to userId, "data1" to hashTag, "data2" to hashTagId)
        }
    }

    /**
     * Lazy, so the intent is read only on first use; createRequest and createItemView both branch
     * on it.
     */
    private val topicId by lazy { intent.getStringExtra("data2").orEmpty() }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // A missing title and an empty one both fall back to the default title.
        supportActionBar?.title = intent.getStringExtra("data1")?.takeIf { it.isNotEmpty() } ?: R.string.moments.string
    }

    /**
     * When a topic id is present, the user id is not used.
     */
    override fun createRequest(): BaseRequest2<Moments> =
        if (topicId.isEmpty()) UserMomentsListRequest(intent.getStringExtra("data").orEmpty())
        else BaseListRequest(GetTopicMoments(topicId))

    override fun createItemViewModel(position: Int, model: Moments): Observable<RecyclerItemViewModel<out IModel>> =
        Observable.just(model.toItemViewModel())

    // A topic's moments do not link to the topic again.
    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> =
        ItemMomentsItemView(this, false, noHashTagLink = topicId.isNotEmpty())
}

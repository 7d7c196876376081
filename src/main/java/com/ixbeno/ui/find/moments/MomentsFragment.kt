/*
 * Shows a paged list of moments loaded by MomentsListRequest for a type read from the arguments,
 * and drives a comment bar that lives in the activity. Bus events feed it. Comment clicks open the
 * bar and scroll the tapped item above it. RefreshEvent resets the request and refreshes.
 * MomentHolder and BlockUser events remove the matching rows. For type "3" a topic header row
 * heads the list, and the header's height sets the empty-state top margin. Every subscription goes
 * into disposables; the send button acts only after a click event has set momentsModel.
 */
package com.ixbeno.ui.find.moments

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.Refresh
import com.adgvcxz.recyclerviewmodel.RemoveData
import com.torririx.base.util.ex.just as asObservable
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toObservable
import com.jakewharton.rxbinding3.recyclerview.scrollStateChanges
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.content.response.Moments
import com.ixbeno.items.moments.ItemMomentsCommentModel
import com.ixbeno.items.moments.ItemMomentsModel
import com.ixbeno.items.moments.ItemMomentsTopicView
import com.ixbeno.items.moments.ItemMomentsTopicViewModel
import com.ixbeno.items.moments.ItemMomentsItemView
import com.ixbeno.items.moments.toItemViewModel
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.network.request.moments.MomentsListRequest
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.utils.BlockUser
import com.ixbeno.utils.ClickItemMomentsCommentModel
import com.ixbeno.utils.ClickItemMomentsModelComment
import com.ixbeno.utils.MomentHolder
import com.ixbeno.utils.MomentsHelper
import com.ixbeno.utils.MomentsInvisibleEvent
import com.ixbeno.utils.RefreshEvent
import com.ixbeno.utils.ex.hideKeyboard
import com.ixbeno.utils.ex.showKeyboard
import com.ixbeno.utils.pay.PayRoute
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class MomentsFragment : BaseListFragment<Moments>() {

    override val layoutId: Int = R.layout.fragment_moments

    /**
     * Target of the next comment: set by the click subscriptions in initKeyboard and read by the
     * send button.
     */
    private var momentsModel: ItemMomentsModel? = null
    /**
     * Null means the comment is on the moment itself; otherwise it replies to this comment.
     */
    private var commentModel: ItemMomentsCommentModel? = null

    /**
     * These three are looked up from the activity, not the fragment layout, so the bar sits
     * outside this fragment's view.
     */
    private var editLayout: View? = null
    private var edit: EditText? = null
    private var send: View? = null

    /**
     * Falls back to "3" when no "data" argument is given; "3" turns on the topic header and
     * MomentsInvisibleEvent.
     */
    private val type: String by lazy {
        arguments?.getString("data") ?: "3"
    }

    private fun initKeyboard() {

        // The visibility filter keeps a hidden or paused fragment from opening the bar when the
        // event arrives.
        val modelCommentClicks = ClickItemMomentsModelComment::class.java.toObservable()
                .filter { isVisible && isResumed }
                .subscribe { c ->
                    momentsModel = c.moment
                    // Cleared so a reply target left from an earlier comment click is not reused
                    // for a comment on the moment.
                    commentModel = null
                    recyclerView.let {
                        with(it.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager as LinearLayoutManager) {
                            editLayout?.visibility = View.VISIBLE

                            // The !! throws if initView did not find R.id.edit in the activity.
                            activity?.showKeyboard(edit!!)

                            edit?.hint = R.string.tap_a_comment.string
                            //执行下一步自动滚动
                            Handler().postDelayed({
                                // Puts the item's top at height minus anchor.bottom, so the
                                // anchor's bottom meets the list's bottom edge: height 1000 and
                                // anchor bottom 300 give offset 700. Height is read after the 400
                                // ms delay, so it includes any resize made while the keyboard
                                // opens.
                                scrollToPositionWithOffset(c.position, -c.anchor.bottom + it.height)
                            }, 400)
                        }
                    }
                }
        modelCommentClicks.addTo(disposables)

        // delay runs on RxJava's computation scheduler, so observeOn moves the work back to the
        // main thread before views are touched.
        val commentClicks = ClickItemMomentsCommentModel::class.java.toObservable()
                .delay(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { isVisible && isResumed }
                .subscribe { c ->
                    momentsModel = c.moment
                    commentModel = c.comment
                    recyclerView.let {
                        with(it.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager as LinearLayoutManager) {
                            editLayout?.visibility = View.VISIBLE

                            activity?.showKeyboard(edit!!)

                            // The hint shows the user being replied to.
                            edit?.hint = "@${c.comment.username}"
                            //执行下一步自动滚动
                            Handler().postDelayed({
                                // Same alignment as above, using the comment's top: height 800 and
                                // top 250 give offset 550.
                                scrollToPositionWithOffset(c.position, -c.top + it.height)
                            }, 400)
                        }
                    }
                }
        commentClicks.addTo(disposables)
    }

    override fun createRequest(): BaseRequest2<Moments> {
        return MomentsListRequest(type)
    }

    override fun loadInitialData(): Observable<out RecyclerItemViewModel<out IModel>> {
        // For type "3", an existing topic view model is reused so the header keeps its state
        // across reloads; only when none exists is a new one made.
        return if (type == "3") {
            recyclerViewModel.currentModel().items.asSequence()
                    .filterIsInstance<ItemMomentsTopicViewModel>()
                    .firstOrNull()?.asObservable() ?: ItemMomentsTopicViewModel().asObservable()
        } else {
            super.loadInitialData()
        }
    }

    override fun transformEvent(event: Observable<IEvent>): Observable<IEvent> {
        // The safe cast skips the reset when the list's request is not a MomentsListRequest;
        // Refresh is still emitted.
        val refresh = RefreshEvent::class.java.toObservable().map {
            (recyclerViewModel.request as? MomentsListRequest)?.reset()
            Refresh
        }

        return Observable.merge(event, refresh)
    }


    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> {
        // Collects the indices of moment rows posted by the blocked user: for rows [topic, A(u1),
        // B(u2), C(u1)] and user u1 it emits RemoveData([1, 3]); with no match it emits nothing.
        val block = BlockUser::class.java.toObservable().flatMap { user ->
            recyclerViewModel.currentModel().items.map { it.currentModel() }
                    .mapIndexed { i, item -> Pair(i, item is ItemMomentsModel && user.user == item.userId) }.filter {
                        it.second
                    }.map {
                        it.first
                    }.let {
                        if (it.isNotEmpty()) {
                            RemoveData(it).asObservable()
                        } else {
                            Observable.empty()
                        }
                    }
        }
        val merged = Observable.merge(mutation, block)
        super.transformMutation(merged)
        return merged
    }

    override fun createItemViewModel(index: Int, model: Moments): Observable<RecyclerItemViewModel<out IModel>> {
        // Each Moments becomes one row view model.
        return model.toItemViewModel().asObservable()
    }

    /**
     * A single header view instance, handed out by createItemView and observed for its height in
     * initView.
     */
    private val topicView = ItemMomentsTopicView()

    override fun initBinding(layout: View) {
        initKeyboard()

        // Removes rows whose moment id matches the event; unlike transformMutation it sends
        // RemoveData even when no index matched.
        val deletedMoments = MomentHolder::class.java.toObservable().subscribe { event ->
            val action = viewModel.recyclerViewModel.action
            //移除对应的数据
            viewModel.recyclerViewModel.currentModel().items.map {
                it.currentModel()
            }.mapIndexed { i, item -> Pair(i, item is ItemMomentsModel && item.id == event.moment.id) }.filter {
                it.second
            }.map {
                it.first
            }.let {
                action.onNext(RemoveData(it))
            }
        }
        deletedMoments.addTo(disposables)

        // Same removal as in transformMutation, by user id, sent straight to the list's action.
        val blockedUsers = BlockUser::class.java.toObservable().subscribe { user ->
            val action = viewModel.recyclerViewModel.action
            viewModel.recyclerViewModel.currentModel().items.map {
                it.currentModel()
            }.mapIndexed { i, item -> Pair(i, item is ItemMomentsModel && item.userId == user.user) }.filter {
                it.second
            }.map {
                it.first
            }.let {
                action.onNext(RemoveData(it))
            }
        }
        blockedUsers.addTo(disposables)
    }

    override fun initView(layout: View) = with(layout) {
        editLayout = activity?.findViewById(R.id.editLayout)
        edit = activity?.findViewById(R.id.edit)
        send = activity?.findViewById(R.id.send)
        send?.setOnClickListener {
            val model = momentsModel
            val comment = commentModel
            val text = edit?.text?.toString() ?: ""
            // Needs a target moment and non-empty text; whitespace alone still counts as text.
            if (model != null && text.isNotEmpty()) {
                // The reply user id is "" when commentModel is null.
                MomentsHelper.comment(requireActivity(),
                        model.id,
                        model.userId,
                        comment?.userId ?: "",
                        text,
                        PayRoute.MomentsListComment)
            }
        }
        // Hidden until afterTextChanged sees text.
        send?.visibility = View.GONE;
        edit?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                send?.visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        //滚动时收起键盘
        val scrollStates = findViewById<RecyclerView>(ViewIds.recyclerView).scrollStateChanges().subscribe {
            // Runs on every scroll-state change, including the return to idle.
            activity?.hideKeyboard()
        }
        scrollStates.addTo(disposables)

        //无数据布局的上边距跟随顶部视图高度
        topicView.height.observe(this@MomentsFragment, NoDataObserver(this))
    }

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> {
        // Topic rows always get the shared topicView, so its height stays observed; every other
        // row gets a fresh ItemMomentsItemView.
        return when (viewModel) {
            is ItemMomentsTopicViewModel -> topicView
            else -> ItemMomentsItemView(requireActivity(), false)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Runs whether the fragment becomes visible or hidden.
        activity?.hideKeyboard()
    }

    override fun onInvisible() {
        super.onInvisible()
        // Only the type "3" list announces that it went invisible.
        if (type == "3") {
            MomentsInvisibleEvent.post()
        }
    }
}

/*
 * Builds the meetups list on BaseListFragment: loadInitialData puts a single post row ahead of the
 * requested meetups, and createItemView tells the two row kinds apart by type. The post row's view
 * adds one button per entry of meetup_type_arr when its holder is created. A tap opens
 * PostMeetupActivity through postLauncher, passing that entry's index as a string. A RESULT_OK
 * result, or a MeetupRemovedEvent on the bus, pushes Refresh into the list so it is requested
 * again.
 */
package com.ixbeno.ui.meetup

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.Refresh
import com.ixbeno.content.request.GetMeetupList
import com.ixbeno.items.meetup.ItemMeetupView
import com.ixbeno.items.meetup.MeetupItemModel
import com.ixbeno.items.meetup.MeetupModel
import com.ixbeno.network.base.BaseListRequest
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.utils.MeetupRemovedEvent
import com.sudy.cougar.R
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.stringArray
import com.torririx.base.util.ex.toObservable
import io.reactivex.Observable

/** The meetups page of the moments tab: a button for each kind of meetup to post, then everyone's meetups. */
class MeetupFragment : BaseListFragment<MeetupModel>() {

    /**
     * Created once per fragment; loadInitialData hands out this same instance each time it runs.
     */
    private val postRow = PostRowViewModel()

    /** A posted meetup reloads the list. */
    private val postLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Any other result code, such as a cancelled post, leaves the list as it is.
        if (it.resultCode == Activity.RESULT_OK) recyclerViewModel.action.onNext(Refresh)
    }

    override fun createRequest(): BaseRequest2<MeetupModel> = BaseListRequest(GetMeetupList())

    override fun loadInitialData(): Observable<out RecyclerItemViewModel<out IModel>> = postRow.just()

    override fun createItemViewModel(position: Int, model: MeetupModel): Observable<RecyclerItemViewModel<out IModel>> =
        Observable.just(MeetupItemModel(model))

    /**
     * Just the post row is checked by type; every other row is taken to be a meetup.
     */
    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> =
        if (viewModel is PostRowViewModel) PostRowView { PostMeetupActivity.launch(requireActivity(), postLauncher, it.toString()) }
        else ItemMeetupView(this)

    /** A meetup deleted from my meetups leaves this list too. */
    override fun transformEvent(event: Observable<IEvent>): Observable<IEvent> =
        Observable.merge(event, MeetupRemovedEvent::class.java.toObservable().map { Refresh })

    private class PostRowViewModel : RecyclerItemViewModel<PostRowViewModel.Model>() {
        class Model : IModel

        override val initModel = Model()
    }

    /** One button a kind (meetup_type_arr); [post] gets the kind's zero-based index. */
    private class PostRowView(private val post: (Int) -> Unit) : IDefaultView<PostRowViewModel> {
        override val layoutId = R.layout.item_meetup_post

        override fun initView(view: View, parent: ViewGroup): ItemViewHolder {
            // Buttons are added in initView, once per created holder, not in bind, so rebinding
            // does not add them again; each has zero width and weight 1, so all kinds share the
            // row equally.
            R.array.meetup_type_arr.stringArray.forEachIndexed { index, kind ->
                (view as LinearLayout).addView(Button(view.context).apply {
                    text = kind
                    setOnClickListener { post(index) }
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            return super.initView(view, parent)
        }

        /**
         * Nothing to bind, since the buttons depend solely on the string array.
         */
        override fun bind(viewHolder: ItemViewHolder, viewModel: PostRowViewModel, position: Int) = Unit
    }
}

/*
 * Shows one recommendation list of users for a single type string kept in the fragment arguments.
 * BaseListFragment calls createRequest to load PushUser data. It then calls createItemViewModel
 * and createItemView to turn each user into a UserInfoItemModel shown by an ItemUserInfoView. Two
 * app-wide events change the list: RefreshEvent2 scrolls to the top and reloads, and BlockUser
 * removes that user's rows.
 */
package com.ixbeno.ui.recommend

import android.os.Bundle
import android.view.View
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.RemoveData
import com.adgvcxz.IEvent
import com.adgvcxz.recyclerviewmodel.Refresh
import com.torririx.base.util.ex.RxUtils.just
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import io.reactivex.Observable
import com.torririx.base.util.ex.toObservable
import com.ixbeno.content.response.PushUser
import com.ixbeno.content.response.UserInfo
import com.ixbeno.items.find.ItemUserInfoModel
import com.ixbeno.items.find.ItemUserInfoView
import com.ixbeno.items.find.UserInfoItemModel
import com.ixbeno.network.request.find.FindRequest
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.utils.BlockUser
import com.ixbeno.utils.RefreshEvent2

open class RecommendFragment : BaseListFragment<PushUser>() {

  companion object {
    /**
     * The type goes into the arguments bundle under "data", which createRequest later reads back.
     */
    fun newInstance(type: String): RecommendFragment {
      val fragment = RecommendFragment()
      val bundle = Bundle()
      bundle.putString("data", type)
      fragment.arguments = bundle
      return fragment
    }
  }

  override fun createRequest(): FindRequest {
    // With no arguments or no "data" entry, the request is built with an empty string.
    return FindRequest(arguments?.getString("data") ?: "")
  }

  override fun createItemViewModel(position: Int,
      model: PushUser): Observable<RecyclerItemViewModel<out IModel>> {
    // Copies PushUser into UserInfo field by field in constructor order. Null education and
    // net_assets become empty strings, and a null greeting falls back to the signature.
    return just(
        UserInfoItemModel(
            UserInfo(
                model.audio_count,
                model.avatar,
                model.birthday,
                model.birthday_timestamp,
                model.city,
                model.contact_info_type,
                model.country,
                model.education ?: "",
                model.greeting_words ?: model.signature,
                model.images_count,
                model.is_certified,
                model.is_certified_student,
                model.is_verify,
                model.is_vip,
                model.last_login_time,
                model.latitude,
                model.longitude,
                model.nearby,
                model.net_assets ?: "",
                model.occupation,
                model.online_date,
                model.realname,
                model.sex,
                model.signature,
                model.state,
                model.type,
                model.user_id,
                model.verify_type,
                model.video_count
            )
        )
    )
  }

  /** A saved find filter reloads the list from the top, as the hot list does: its request sends the filter. */
  override fun transformEvent(event: Observable<IEvent>): Observable<IEvent> = Observable.merge<IEvent>(event,
      RefreshEvent2::class.java.toObservable().doOnNext { recyclerView.scrollToPosition(0) }.map { Refresh })

  /**
   * Each item gets a fresh view, and the view model passed in is not inspected.
   */
  override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): ItemUserInfoView {
    return ItemUserInfoView()
  }

  /**
   * The subscription is added to disposables, so it ends together with the other subscriptions the
   * fragment holds.
   */
  override fun initBinding(layout: View) {
    // Removes the items of a blocked user from the list
    BlockUser::class.java.toObservable()
        .subscribe {
          // Builds the indices of matching rows: items [A user 5, B user 9, C user 5] with a block
          // of user 5 give [0, 2]. When nothing matches, a RemoveData with an empty list is still
          // sent.
          viewModel.recyclerViewModel.action.onNext(
              RemoveData(viewModel.recyclerViewModel.currentModel().items.map { just -> just.currentModel() }
                  .mapIndexed { index, recyclerItem ->
                    index to (recyclerItem is ItemUserInfoModel && recyclerItem.id == it.user)
                  }.filter { it.second }
                  .map { it.first })
          )
        }.addTo(disposables)
  }

}

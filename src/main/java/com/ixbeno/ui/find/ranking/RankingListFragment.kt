/*
 * Shows one ranking list whose type string comes from the fragment arguments. The type picks the
 * request sent and the label shown with each user's count. Each RankingUser from the response is
 * mapped to a RankingUserModel and wrapped in a RankingUserViewModel, one per row. A RefreshEvent
 * posted on the EventBus resets the ranking request and is turned into a Refresh event, which
 * joins the list's own event stream.
 */
package com.ixbeno.ui.find.ranking

import androidx.core.os.bundleOf
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.Refresh
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.RxUtils
import com.sudy.cougar.R
import com.ixbeno.content.response.RankingUser
import com.ixbeno.items.find.ItemRankingUserView
import com.ixbeno.items.find.RankingUserModel
import com.ixbeno.items.find.RankingUserViewModel
import com.ixbeno.network.request.find.RankingListRequest
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.utils.RefreshEvent
import com.ixbeno.utils.enums.VerifyType
import io.reactivex.Observable

class RankingListFragment : BaseListFragment<RankingUser>() {
    companion object Factory {
        fun newInstance(type: String) =
            RankingListFragment().apply {
                // The type is stored under the key "data", and typeLazy reads it back from that
                // key.
                arguments = bundleOf("data" to type)
            }
    }

    /**
     * If the arguments or the key are missing, the type is an empty string, so the request gets ""
     * and every income label is empty.
     */
    private val typeLazy: String by lazy { arguments?.getString("data") ?: "" }

    fun getType():String = typeLazy

    override fun createRequest(): RankingListRequest = RankingListRequest(getType())

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): ItemRankingUserView = ItemRankingUserView()

    private fun buildUserItem(user: RankingUser): RankingUserModel {
        val type = getType()
        // vip is true only when is_vip is "1". A badge is shown only when is_verify is "2": BEAUTY
        // for verify_type "baby_beautiful", INCOME for any other value. For example, type "2" with
        // cost_coins_count 15 gives the coins label followed by " 15".
        return RankingUserModel(
            avatar = user.avatar,
            userName = user.user_name,
            userId = user.user_id,
            ranking = user.ranking,
            vip = user.is_vip == "1",
            verifyType = if (user.is_verify != "2") {
                VerifyType.NONE
            } else {
                if (user.verify_type == "baby_beautiful") {
                    VerifyType.BEAUTY
                } else {
                    VerifyType.INCOME
                }
            },
            income = when (type) {
                "1" -> ResourceUtils.getString(R.string.sugars) + " " + user.received_sugars_count
                "2" -> ResourceUtils.getString(R.string.coins) + " " + user.cost_coins_count
                else -> ""
            }
        )
    }

    override fun createItemViewModel(position: Int, model: RankingUser): Observable<RecyclerItemViewModel<out IModel>> {
        return RxUtils.just(RankingUserViewModel(buildUserItem(model)))
    }

    fun getPageLimit(): Int = Int.MAX_VALUE

    // A RefreshEvent resets the ranking request and turns into a list refresh event
    override fun transformEvent(event: Observable<IEvent>): Observable<IEvent> {
        // Merging keeps the fragment's own events flowing while refresh events are added.
        return Observable.mergeArray(
            event,
            EventBus.toObservable(RefreshEvent::class.java)
                .map {
                    // The reset runs before Refresh is emitted, so the reload starts from a reset
                    // request; a request of any other type is left as it is.
                    recyclerViewModel.request.let { if (it is RankingListRequest) it.reset() }
                    Refresh
                }
        )
    }
}

/*
 * Shows a list of weeks; each WeeklyUser becomes one row holding a date range, the week's hottest
 * user and the week's richest user. The date range is written as two formatted dates when
 * isChineseSimplified is true, and otherwise as ordinal days with month names. Both users are
 * mapped with the same VIP and verification rules as the ranking list.
 */
package com.ixbeno.ui.find.ranking

import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.RxUtils
import com.sudy.cougar.R
import com.ixbeno.content.response.WeeklyUser
import com.ixbeno.getDateFormat
import com.ixbeno.isChineseSimplified
import com.ixbeno.items.find.ItemWeeklyUserView
import com.ixbeno.items.find.RankingUserModel
import com.ixbeno.items.find.WeeklyItemModel
import com.ixbeno.items.find.WeeklyItemViewModel
import com.ixbeno.network.request.find.WeeklyRequest
import com.ixbeno.ui.base.BaseListFragment
import com.ixbeno.utils.enums.VerifyType
import io.reactivex.Observable
import java.util.Calendar

class WeeklyFragment : BaseListFragment<WeeklyUser>()  {
    private val monthNamesLazy: Array<String> by lazy {
        ResourceUtils.getStringArray(R.array.months_arr)
    }

    override fun createRequest(): WeeklyRequest = WeeklyRequest()

    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): ItemWeeklyUserView =
        ItemWeeklyUserView()

    private fun getMonthNames(): Array<String> = monthNamesLazy

    /**
     * Picks the English ordinal suffix: 1 gives "1st", 22 gives "22nd", 23 gives "23rd", and 11,
     * 12 and 13 fall to "th", as in "11th".
     */
    private fun formatOrdinalDay(day: Int): String {
        return when (day) {
            1, 21, 31 -> "${day}st"
            2, 22 -> "${day}nd"
            3, 23 -> "${day}rd"
            else -> "${day}th"
        }
    }

    override fun createItemViewModel(
        position: Int,
        model: WeeklyUser
    ): Observable<RecyclerItemViewModel<out IModel>> {
        // start_time and end_time hold seconds, so they are multiplied by 1000 to get
        // milliseconds.
        val dateRange = if (isChineseSimplified) {
            "${getDateFormat().format(model.start_time.toLong() * 1000)} - ${getDateFormat().format(model.end_time.toLong() * 1000)}"
        } else {
            // Calendar.MONTH is zero-based (January is 0), so months_arr needs twelve entries
            // starting with January. For example, a start on day 3 and an end on day 9 of the same
            // month give "3rd m - 9th m", where m is that month's entry.
            val calendar = Calendar.getInstance()

            // One Calendar serves both dates, so the start month and day are read before the end
            // time overwrites it.
            calendar.timeInMillis = model.start_time.toLong() * 1000
            val m1 = getMonthNames()[calendar.get(Calendar.MONTH)]
            val d1 = calendar.get(Calendar.DAY_OF_MONTH)

            calendar.timeInMillis = model.end_time.toLong() * 1000
            val m2 = getMonthNames()[calendar.get(Calendar.MONTH)]
            val d2 = calendar.get(Calendar.DAY_OF_MONTH)

            "${formatOrdinalDay(d1)} $m1 - ${formatOrdinalDay(d2)} $m2"
        }
        // Weekly rows have no rank, so ranking is left empty. The hottest user's label shows
        // sugars received, and the richest user's label shows coins spent.
        val hottestModel = RankingUserModel(
            avatar = model.hottest_user.avatar,
            userName = model.hottest_user.user_name,
            userId = model.hottest_user.user_id,
            ranking = "",
            vip = model.hottest_user.is_vip == "1",
            verifyType = if (model.hottest_user.is_verify != "2") {
                VerifyType.NONE
            } else{
                if (model.hottest_user.verify_type == "baby_beautiful") {
                    VerifyType.BEAUTY
                } else {
                    VerifyType.INCOME
                }
            },
            income = ResourceUtils.getString(R.string.sugars) + " " + model.hottest_user.received_sugars_count
        )
        val richestModel = RankingUserModel(
            avatar = model.richest_user.avatar,
            userName = model.richest_user.user_name,
            userId = model.richest_user.user_id,
            ranking = "",
            vip = model.richest_user.is_vip == "1",
            verifyType = if (model.richest_user.is_verify != "2") {
                VerifyType.NONE
            } else {
                if (model.richest_user.verify_type == "baby_beautiful") {
                    VerifyType.BEAUTY
                } else {
                    VerifyType.INCOME
                }
            },
            income = ResourceUtils.getString(R.string.coins) + " " + model.richest_user.cost_coins_count
        )
        // The date range and both user models go into one WeeklyItemModel, which becomes the
        // single view model for the row.
        return RxUtils.just(WeeklyItemViewModel(WeeklyItemModel(dateRange, hottestModel, richestModel)))
    }

}

package com.ixbeno.items.find

import android.view.View
import com.adgvcxz.EventBuilder
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.utils.enums.VerifyType
import com.jakewharton.rxbinding3.view.clicks
import com.torririx.base.util.ex.addAction

/** One ranked user: [income] is the label of what ranks them (sugars received, coins spent). */
class RankingUserModel(
    val avatar: String,
    val userName: String,
    userId: String,
    val ranking: String,
    val vip: Boolean,
    val verifyType: VerifyType,
    val income: String
) : IModel {
    /** The user the row opens. */
    val remark = userId

    fun userId() = remark

    fun avatarUrl() = avatar

    fun name() = userName

    fun sugar() = income

    fun isVip() = vip

    fun verifyType() = verifyType
}

class RankingUserViewModel(model: RankingUserModel) : RecyclerItemViewModel<RankingUserModel>() {
    override val initModel = model
}

/** Fills a ranking row. */
class RankingUserBinder(private val view: View) : (RankingUserModel) -> Unit {
    override fun invoke(model: RankingUserModel) {
        RankingAvatarBinder(view)(model.avatar)
        RankingNameBinder(view)(model.userName)
        RankingNumberBinder(view)(model.income)
        RankingRankLabelBinder(view)(model.ranking)
        RankingVipBinder(view)(model.vip)
        RankingVerifyBinder(view)(model.verifyType)
    }
}

/** A tap on a ranking row opens the user's profile. */
class RankingUserClickBinder(private val view: View, private val viewModel: RankingUserViewModel) : (EventBuilder) -> Unit {
    override fun invoke(builder: EventBuilder) {
        builder.addAction({ clicks() }, view to RankingClickAction(view, viewModel))
    }
}

/** The week's two stars and the week's dates. */
class WeeklyItemModel(val date: String, private val hottest: RankingUserModel, private val richest: RankingUserModel) : IModel {
    fun hottest() = hottest

    fun richest() = richest
}

class WeeklyItemViewModel(model: WeeklyItemModel) : RecyclerItemViewModel<WeeklyItemModel>() {
    override val initModel = model

    val rankings get() = currentModel()
}

/** Fills a weekly row: the dates and both halves. */
fun weeklyPartsBinder(view: View): (WeeklyItemModel) -> Unit = {
    WeeklyDateBinder(view)(it.date)
    HottestUserBinder(view)(it.hottest())
    RichestUserBinder(view)(it.richest())
}

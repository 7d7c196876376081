package com.ixbeno.items.vip

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.adgvcxz.IEvent
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.ixbeno.UserService
import com.ixbeno.utils.BlockEvent
import com.sudy.cougar.R
import com.torririx.base.util.ex.string
import io.reactivex.Observable

/** A privilege that a member switches on: what it is, and below it what switching it on does. */
class ItemPremiumSwitchExtraModel(
    val title: String,
    val description: String,
    val extraTitle: String,
    val extraDescription: String,
    val image: Int,
    var isChecked: Boolean
) : IModel

/** A switch row; the switch sends BlockEvent, which becomes the row's isChecked. */
abstract class ItemPremiumSwitchExtraViewModel : RecyclerItemViewModel<ItemPremiumSwitchExtraModel>() {

    override fun mutate(event: IEvent): Observable<IMutation> =
        if (event is BlockEvent) Observable.just(event) else super.mutate(event)

    override fun reduce(model: ItemPremiumSwitchExtraModel, mutation: IMutation): ItemPremiumSwitchExtraModel {
        if (mutation is BlockEvent) model.isChecked = mutation.enabled
        return model
    }
}

/** Control who sees you: starts from the stored state (UserService keeps it as "ControlSeeYout"). */
class ItemControlSeePremiumViewModel : ItemPremiumSwitchExtraViewModel() {

    override val initModel = ItemPremiumSwitchExtraModel(
        R.string.premium_control_see_you.string,
        R.string.premium_control_see_you_description.string,
        R.string.premium_control_see_you_extra.string,
        R.string.premium_control_see_you_extra_description.string,
        R.mipmap.ic_premium_control_see_you_new,
        UserService.getPrefs()?.getBoolean("ControlSeeYout", false) == true
    )

    override fun reduce(model: ItemPremiumSwitchExtraModel, mutation: IMutation): ItemPremiumSwitchExtraModel {
        // Kept on the device; the server's state info overwrites it on the next refresh.
        if (mutation is BlockEvent) UserService.getPrefs()?.edit()?.putBoolean("ControlSeeYout", mutation.enabled)?.apply()
        return super.reduce(model, mutation)
    }
}

class ItemPremiumSwitchExtraHolder(view: View) : ItemViewHolder(view) {
    val title: TextView = view.findViewById(R.id.title)
    val description: TextView = view.findViewById(R.id.description)
    val extraTitle: TextView = view.findViewById(R.id.extraTitle)
    val extraDescription: TextView = view.findViewById(R.id.extraDescription)
    val image: ImageView = view.findViewById(R.id.image)
    val switchCompat: SwitchCompat = view.findViewById(R.id.switchCompat)
    val selected: View = view.findViewById(R.id.selected)
}

class ItemPremiumSwitchExtraView : BaseItemPremiumSwitchExtraView() {
    override val layoutId = R.layout.item_premium_switch_extra
}

/** The same row without the extra part. */
class ItemPremiumSwitchView : BaseItemPremiumSwitchExtraView() {
    override val layoutId = R.layout.item_premium_switch_extra

    override fun initView(view: View, parent: ViewGroup) = super.initView(view, parent).apply {
        extraTitle.visibility = View.GONE
        extraDescription.visibility = View.GONE
    }
}

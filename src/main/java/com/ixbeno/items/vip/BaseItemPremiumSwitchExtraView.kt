/*
 * Binds recycler items that pair a premium feature description with a switch that non-VIP users
 * cannot turn on. bind fills in the texts and image from the model, then keeps the switch and a
 * "selected" marker in step with the model's isChecked value. When the user flips the switch, the
 * change goes back to the view model as a BlockEvent action through SwitchCheckedListener. The
 * visibility of selected also acts as a mode flag: both the click filter and the listener act only
 * while it is GONE. Subclasses may override showPremiumDialog.
 */
package com.ixbeno.items.vip

import android.view.View
import android.view.ViewGroup
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.toBuilder
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.ixbeno.UserService
import com.ixbeno.utils.BlockEvent
import com.ixbeno.utils.ClickUpgradePremium
import com.torririx.base.util.ex.post
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

abstract class BaseItemPremiumSwitchExtraView :
    IView<ItemPremiumSwitchExtraHolder, ItemPremiumSwitchExtraViewModel> {

    override fun bind(
        viewHolder: ItemPremiumSwitchExtraHolder,
        viewModel: ItemPremiumSwitchExtraViewModel,
        index: Int
    ) {
        viewHolder.apply {
            title.text = viewModel.currentModel().title
            description.text = viewModel.currentModel().description
            extraTitle.text = viewModel.currentModel().extraTitle
            extraDescription.text = viewModel.currentModel().extraDescription
            image.setImageResource(viewModel.currentModel().image)
            // Reacts to the model's isChecked and drops repeated values. For example, true on a
            // plain item hides the switch and shows the selected marker, while an
            // ItemControlSeePremiumViewModel keeps the switch visible even when checked.
            viewModel.toBuilder {
                section<Boolean> {
                    filter = { distinctUntilChanged() }
                    item {
                        value { isChecked }
                        behavior {
                            if (it) {
                                when (viewModel) {
                                    is ItemControlSeePremiumViewModel -> {
                                        switchCompat.visibility = View.VISIBLE
                                        selected.visibility = View.GONE
                                    }
                                    else -> {
                                        switchCompat.visibility = View.GONE
                                        selected.visibility = View.VISIBLE
                                    }
                                }
                            } else {
                                selected.visibility = View.GONE
                                switchCompat.visibility = View.VISIBLE
                            }
                            // Setting isChecked from code also emits on checkedChanges, so while
                            // the switch is visible SwitchCheckedListener also receives the
                            // model's own value.
                            switchCompat.isChecked = it
                        }
                    }
                }
            }.addTo(disposables)
            // Non-VIP users tapping the switch are shown the premium dialog
            switchCompat.clicks().throttleFirst(300, TimeUnit.MILLISECONDS)
                .filter { selected.visibility == View.GONE && !UserService.isVip() }
                .subscribe {
                    showPremiumDialog(viewHolder)
                }
                .addTo(disposables)

            // skipInitialValue drops the state emitted on subscribe, so only later changes reach
            // the listener.
            switchCompat.checkedChanges().skipInitialValue()
                .subscribe(SwitchCheckedListener(viewHolder, viewModel))
                .addTo(disposables)
        }
    }

    /** The premium screen (PremiumActivity) listens and opens the dialog. */
    open fun showPremiumDialog(holder: ItemPremiumSwitchExtraHolder) {
        ClickUpgradePremium(showAll = false).post()
    }

    private class SwitchCheckedListener(
        private val holder: ItemPremiumSwitchExtraHolder,
        private val viewModel: ItemPremiumSwitchExtraViewModel
    ) : Consumer<Boolean> {
        override fun accept(isChecked: Boolean) {
            // Acts only while the switch, not the selected marker, is showing. For a non-VIP user,
            // a flip to true emits BlockEvent(false) and forces the switch back off. That reset
            // fires one more change with false, which emits BlockEvent(false) again; the state
            // then no longer changes, so nothing further follows.
            if (holder.selected.visibility == View.GONE) {
                if (!UserService.isVip()) {
                    viewModel.action.onNext(BlockEvent(false))
                    holder.switchCompat.isChecked = false
                } else
                    viewModel.action.onNext(BlockEvent(isChecked))
            }
        }

    }

    /**
     * Only wraps the inflated view in a holder; all subscriptions are made in bind.
     */
    override fun initView(view: View, parent: ViewGroup): ItemPremiumSwitchExtraHolder {
        return ItemPremiumSwitchExtraHolder(view)
    }

}

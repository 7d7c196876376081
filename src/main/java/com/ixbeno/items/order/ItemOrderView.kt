/*
 * Renders one order row in a list and wires its buttons. bind registers click handlers through
 * toEventBind and field-to-view bindings through toBind, and both use the holder's disposables.
 * The order status is drawn by bindBuyerStatus when UserService.isTypeD() is true and by
 * bindSellerStatus otherwise. Both reuse the same pay, cancel, chat and tip views, giving them
 * different labels for each status code. Click handlers read viewModel.currentModel() at click
 * time, so they act on the status at that moment, and they report either as events on
 * viewModel.action or as posts to EventBus.
 */
package com.ixbeno.items.order

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.afollestad.materialdialogs.MaterialDialog
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.addAction
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.toBind
import com.torririx.base.util.ex.toEventBind
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.dialog.showTipDialog
import com.ixbeno.ui.appeal.AppealActivity
import com.ixbeno.utils.CoinManager
import com.ixbeno.utils.GoToCoinActivity
import com.ixbeno.utils.MessageManager
import com.ixbeno.utils.pay.PayRoute
import com.jakewharton.rxbinding3.view.clicks

class ItemOrderView : IDefaultView<OrderItemModel> {
    private val layoutRes: Int = R.layout.item_order

    /**
     * Returns the item_order layout stored in layoutRes.
     */
    override val layoutId: Int get() {
        return layoutRes
    }

    /**
     * Returns the default holder from IDefaultView unchanged.
     */
    override fun initView(view: View, group: ViewGroup): ItemViewHolder {
        return super.initView(view, group)
    }

    // Status row for the user who receives the order
    private fun bindSellerStatus(view: View, status: String) {
        // Pay is hidden before the switch for every code, and each branch then sets cancel, chat
        // and tip itself. Codes with no branch, such as "0" or "8", run the empty else, so cancel,
        // chat, tip and the status text keep whatever values they had before.
        view.findViewById<TextView>(R.id.pay).visibility = View.GONE
        // The labels set here match what the clicks in bind do for a user who is not isTypeD. At
        // "1", cancel reads refuse and its dialog sends RefuseOrderEvent. Chat reads confirm, and
        // its click sends ConfirmOrderEvent.
        when (status) {
            "1" -> {
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.wait_confirm)
                view.findViewById<TextView>(R.id.cancel).text = ResourceUtils.getString(R.string.refuse)
                view.findViewById<TextView>(R.id.chat).text = ResourceUtils.getString(R.string.confirm_order)
                view.findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.chat).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.GONE
            }
            "2" -> {
                // Codes "2", "3" and "9" all show canceled and differ only in the tip text that
                // gives the reason.
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.canceled)
                view.findViewById<TextView>(R.id.orderTip).text = ResourceUtils.getString(R.string.refuse_tip)
                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.VISIBLE
            }
            "3" -> {
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.canceled)
                view.findViewById<TextView>(R.id.orderTip).text = ResourceUtils.getString(R.string.buyer_cancel)
                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.VISIBLE
            }
            "4" -> {
                // At "4" cancel is labelled finish, and clicking it on this side sends
                // FinishOrderEvent instead of opening an appeal.
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.confirmed)
                view.findViewById<TextView>(R.id.cancel).text = ResourceUtils.getString(R.string.finish)
                view.findViewById<TextView>(R.id.chat).text = ResourceUtils.getString(R.string.chat_with_her)
                view.findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.chat).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.GONE
            }
            "5" -> {
                // Codes "5" and "7" both read appealed. "5" keeps the tip visible, and "7" hides
                // it.
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.appealed)
                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.VISIBLE
            }
            "6" -> {
                // A finished order offers no action on this side, unlike bindBuyerStatus, which
                // may show an appeal button at "6".
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.finished)
                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.GONE
            }
            "7" -> {
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.appealed)
                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.GONE
            }
            "9" -> {
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.canceled)
                view.findViewById<TextView>(R.id.orderTip).text = ResourceUtils.getString(R.string.confirm_timeout)
                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    // Status row for the user who places and pays for the order
    private fun bindBuyerStatus(status: String, view: View, viewModel: OrderItemModel, holder: ItemViewHolder) {
        // Unlike bindSellerStatus, each branch sets pay visibility itself, and only "0" shows it.
        // Codes without a branch leave the whole row as it was.
        when (status) {
            "0" -> {
                // An unpaid order offers only pay. Its click in bind compares the coin balance
                // with the price.
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.unpaid)
                view.findViewById<TextView>(R.id.pay).text = ResourceUtils.getString(R.string.pay)
                view.findViewById<TextView>(R.id.pay).visibility = View.VISIBLE

                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.GONE

            }
            "1" -> {
                // At "1" cancel keeps its cancel label. Clicking it opens the confirm-cancel
                // dialog in bind, which sends CancelOrderEvent.
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.wait_confirm)
                view.findViewById<TextView>(R.id.cancel).text = ResourceUtils.getString(R.string.cancel)
                view.findViewById<TextView>(R.id.pay).visibility = View.GONE

                view.findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.chat).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.GONE
            }
            "2" -> {
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.canceled)
                // Codes "2", "3", "8" and "9" show canceled with a tip giving the reason. "8" has
                // a branch only here and not in bindSellerStatus.
                view.findViewById<TextView>(R.id.orderTip).text = ResourceUtils.getString(R.string.order_refused)
                view.findViewById<TextView>(R.id.pay).visibility = View.GONE

                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.VISIBLE
            }
            "3" -> {
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.canceled)
                view.findViewById<TextView>(R.id.pay).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).text = ResourceUtils.getString(R.string.cancel_tip)
                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.VISIBLE
            }
            "4" -> {
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.confirmed)
                view.findViewById<TextView>(R.id.pay).visibility = View.GONE
                // At "4" cancel becomes appeal, and clicking it opens AppealActivity with "0" and
                // the order id.
                view.findViewById<TextView>(R.id.cancel).text = ResourceUtils.getString(R.string.appeal)

                view.findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.chat).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.GONE
            }
            "5" -> {
                // Here both "5" and "7" keep the tip visible, unlike the seller side, which hides
                // it at "7".
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.appealed)
                view.findViewById<TextView>(R.id.pay).visibility = View.GONE
                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.VISIBLE
            }
            "6" -> {
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.finished)
                view.findViewById<TextView>(R.id.pay).visibility = View.GONE
                // At "6" the appeal button appears only while appealStatus is "1", and clicking it
                // opens AppealActivity with "1". For example, appealStatus "0" hides it.
                view.findViewById<TextView>(R.id.cancel).text = ResourceUtils.getString(R.string.appeal)
                view.findViewById<TextView>(R.id.cancel).visibility = if (viewModel.currentModel().appealStatus == "1") View.VISIBLE else View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.GONE
            }
            "7" -> {
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.appealed)
                view.findViewById<TextView>(R.id.pay).visibility = View.GONE
                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.VISIBLE
            }
            "8" -> {
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.canceled)
                view.findViewById<TextView>(R.id.orderTip).text = ResourceUtils.getString(R.string.pay_timeout)
                view.findViewById<TextView>(R.id.pay).visibility = View.GONE
                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.VISIBLE
            }
            "9" -> {
                view.findViewById<TextView>(R.id.orderStatus).text = ResourceUtils.getString(R.string.canceled)
                view.findViewById<TextView>(R.id.orderTip).text = ResourceUtils.getString(R.string.confirm_timeout)
                view.findViewById<TextView>(R.id.pay).visibility = View.GONE
                view.findViewById<TextView>(R.id.cancel).visibility = View.GONE
                view.findViewById<TextView>(R.id.chat).visibility = View.GONE
                view.findViewById<TextView>(R.id.orderTip).visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    override fun bind(viewHolder: ItemViewHolder, viewModel: OrderItemModel, position: Int) {
        // Every lambda below captures this itemView, so each findViewById runs when a click or
        // value arrives, not once here.
        val view = viewHolder.itemView
        // Click subscriptions are added to viewHolder.disposables alongside the field bindings
        // below.
        viewModel.toEventBind(viewHolder.disposables) {
            // Balance and price are parsed as Ints, and text that does not parse counts as 0. For
            // example, balance "50" and price "80" post GoToCoinActivity with 80 and the order id.
            // Balance "100" sends PayOrderEvent. A price such as "12.5" becomes 0, so any balance
            // passes.
            addAction({ clicks() }, view.findViewById<TextView>(R.id.pay)) {
                val balance = CoinManager.currentCoins().toIntOrNull() ?: 0
                val price = viewModel.currentModel().price.toIntOrNull() ?: 0
                if (balance >= price) {
                    viewModel.action.onNext(PayOrderEvent(viewModel.currentModel().orderId))
                } else {
                    EventBus.post(GoToCoinActivity(PayRoute.MeCenterOrder, price, true, viewModel.currentModel().orderId))
                }
            }

            // The branch depends on the status at click time. "4" opens an appeal for isTypeD
            // users and finishes the order for others. "6" opens an appeal for everyone. Any other
            // status shows a cancel dialog for isTypeD users and a refuse dialog for others.
            addAction({ clicks() }, view.findViewById<TextView>(R.id.cancel)) {
                val orderStatus = viewModel.currentModel().orderStatus
                if (orderStatus == "4") {
                    if (UserService.isTypeD()) {
                        AppealActivity.start(view.context, "0", viewModel.currentModel().orderId)
                    } else {
                        viewModel.action.onNext(FinishOrderEvent(viewModel.currentModel().orderId))
                    }
                } else if (orderStatus == "6") {
                    AppealActivity.start(view.context, "1", viewModel.currentModel().orderId)
                } else if (UserService.isTypeD()) {
                    // In this dialog the positive button only closes it, and the cancel event is
                    // attached to the negative button.
                    MaterialDialog(view.context).show {
                        message(res = R.string.sure_to_cancel_order)
                        positiveButton(res = R.string.not_cancel)
                        negativeButton(res = R.string.cancel_now) {
                            viewModel.action.onNext(CancelOrderEvent(viewModel.currentModel().orderId))
                        }
                    }
                } else {
                    // In this dialog the roles are reversed: positive sends RefuseOrderEvent and
                    // negative only closes it.
                    MaterialDialog(view.context).show {
                        message(res = R.string.sure_to_refuse)
                        positiveButton(res = R.string.refuse) {
                            viewModel.action.onNext(RefuseOrderEvent(viewModel.currentModel().orderId))
                        }
                        negativeButton(res = R.string.cancel)
                    }
                }
            }
            // The chat click passes through stages in order: a possible confirm, a certification
            // check, a companion check, then the handler. A click reaches the handler only if
            // every filter lets it through and canChat is true.
            addAction({
                clicks()
                        .doOnNext {
                            // For a user who is not isTypeD at status "1", the chat button is
                            // labelled confirm. The click sends ConfirmOrderEvent here, and the
                            // filter below then drops it, so it never opens a chat.
                            if (!UserService.isTypeD() && viewModel.currentModel().orderStatus == "1") {
                                viewModel.action.onNext(ConfirmOrderEvent(viewModel.currentModel().orderId))
                            }
                        }
                        .filter { UserService.isTypeD() || viewModel.currentModel().orderStatus != "1" }
                        .filter {
                            // An uncertified user gets a failure toast and the click is dropped.
                            // isCertified() is called twice, once for the toast and once for the
                            // filter result.
                            if (!UserService.isCertified()) {
                                EventBus.post(ShowFailedToast(ResourceUtils.getString(R.string.order_message_not_certified)))
                            }
                            UserService.isCertified()
                        }
                        .flatMap {
                            // Each click that passes starts its own checkCompanion for the order's
                            // userId. flatMap does not cancel earlier checks, so quick repeated
                            // taps can each reach the handler.
                            MessageManager.checkCompanion(viewModel.currentModel().userId)
                        }
                        .doOnNext {
                            // The companion result is given the current order status before
                            // canChat is tested.
                            it.notifyOrderStatus(viewModel.currentModel().orderStatus)
                        }
                        .filter { it.canChat }
            }, view.findViewById<TextView>(R.id.chat)) {
                // For "1", "5" and "7" the click does not navigate. It sets a listener on tryChat,
                // so a later tap on tryChat opens the chat, and each such click replaces the
                // previous listener.
                when (viewModel.currentModel().orderStatus) {
                    "1" -> {
                        view.findViewById<TextView>(R.id.tryChat).setOnClickListener {
                            EventBus.post(GoToChatActivity(viewModel.currentModel().messageUserEntity))
                        }
                    }
                    "5" -> {
                        view.findViewById<TextView>(R.id.tryChat).setOnClickListener {
                            EventBus.post(GoToChatActivity(viewModel.currentModel().messageUserEntity))
                        }
                    }
                    "7" -> {
                        view.findViewById<TextView>(R.id.tryChat).setOnClickListener {
                            EventBus.post(GoToChatActivity(viewModel.currentModel().messageUserEntity))
                        }
                    }
                    else -> {
                        // Every other status opens the chat at once with the model's
                        // messageUserEntity.
                        EventBus.post(GoToChatActivity(viewModel.currentModel().messageUserEntity))
                    }
                }
            }

            addAction({ clicks() }, view.findViewById<ImageView>(R.id.orderHelp)) {
                // The tip dialog text depends on the user type, checked at click time.
                view.context.showTipDialog(if (UserService.isTypeD()) R.string.appeal_tip_daddy else R.string.appeal_tip_baby)
            }
        }

        // Each add pairs a selector for one model field with a binder that receives that field's
        // value.
        viewModel.toBind(viewHolder.disposables) {
            add({ orderId }, OrderIdLabel(view))
            add({ avatar }, AvatarImage(view))
            add({ name }, NameLabel(view))
            add({ time }, TimeLabel(view))
            // The status code arrives as the receiver this. The user type is checked again each
            // time a status value arrives.
            add({ orderStatus }, {
                if (UserService.isTypeD()) {
                    bindBuyerStatus(this, view, viewModel, viewHolder)
                } else {
                    bindSellerStatus(view, this)
                }
            })
            add({ type }, ChatTypeLabel(view))
            // AppealStatusLabel writes the same pay, cancel, chat and tip views as the status
            // binders, so the row shows whatever the binding that ran last wrote.
            add({ appealStatus }, AppealStatusLabel(view))
            // PriceLabel implements the RxJava Consumer interface rather than a function type, so
            // it is passed as a reference to accept.
            add({ price }, PriceLabel(view)::accept)
        }
    }
}

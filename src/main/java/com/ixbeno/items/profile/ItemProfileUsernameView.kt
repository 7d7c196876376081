/*
 * Binds the profile name row. Four model values feed updater functions that set the name, the
 * premium and verified badges, and the contact icons; every subscription is tied to the view
 * holder's disposables. A tap on the contact area branches on who is looking. On your own profile
 * the contacts dialog opens directly. If contacts are unlocked, an analytics event is logged and
 * the dialog opens with the remaining view count. Otherwise VIP users either post a
 * ContactRequestEvent or get a send-sugar prompt, and non-VIP users go to the NoVip permission
 * handler.
 */
package com.ixbeno.items.profile

import android.content.Context
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.addAction
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.toBind
import com.torririx.base.util.ex.toEventBind
import com.google.firebase.analytics.FirebaseAnalytics
import com.afollestad.materialdialogs.MaterialDialog
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.response.ContactInfo
import com.ixbeno.dialog.ContactInfoDialog
import com.ixbeno.utils.AnalyticsEvents
import com.ixbeno.utils.ContactRequestEvent
import com.ixbeno.utils.enums.MessagePermission
import com.ixbeno.utils.ex.appContext
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import kotlinx.android.synthetic.main.item_profile_name.view.*

class ItemProfileUsernameView : IDefaultView<ProfileUsernameViewModel> {

    private val layoutRes = R.layout.item_profile_name

    //xml布局
    override val layoutId: Int get() = layoutRes

    override fun bind(viewHolder: ItemViewHolder, viewModel: ProfileUsernameViewModel, position: Int) {

        val itemView = viewHolder.itemView

        viewModel.toBind(viewHolder.disposables) {
            add({ userName() }, UsernameUpdater(itemView))
            add({ isPremium() }, PremiumUpdater(itemView))
            add({ isVerified() }, VerifyUpdater(itemView))
            // The bound model must be a ProfileContactModel, or this cast throws.
            add({ (this as ProfileContactModel).contacts() }, ContactIconsUpdater(itemView))
        }

        //点击事件
        viewModel.toEventBind(viewHolder.disposables) {
            addAction({ clicks() }, itemView.contactLayout) {

                // Compared with the profile's user id to detect that the viewer is looking at
                // their own profile.
                val myId = UserService.getUser()?.user_id
                if (viewModel.currentModel().userId() == myId) {
                    // The owner path passes no remaining-view count to the dialog.
                    ContactInfoDialog(itemView.context, (viewModel.currentModel() as ProfileContactModel).contacts()).show()
                } else {
                    if (viewModel.currentModel().isContactUnlocked()) {
                        val event = AnalyticsEvents.viewContactEvent()
                        FirebaseAnalytics.getInstance(appContext()).logEvent(event, null)
                        openContactDialog(itemView.context, (viewModel.currentModel() as ProfileContactModel).contacts())
                    } else {
                        val event = AnalyticsEvents.viewContactEvent()
                        FirebaseAnalytics.getInstance(appContext()).logEvent(event, null)
                        val userService = UserService
                        if (userService.isVip()) {
                            // The count arrives as a string; a missing or non-numeric value counts
                            // as 0. For example, "3" gives 3 and the event is posted, while "abc"
                            // gives 0 and the prompt is shown.
                            val remains = UserService.getState()?.contact_remaining_views?.toIntOrNull() ?: 0
                            if (remains > 0) {
                                // Posted with false when views remain; the prompt's positive
                                // button posts it with true.
                                EventBus.post(ContactRequestEvent(false))
                            } else {
                                // Below 99 coins the pay route is set to ViewContact first, but
                                // the dialog is shown in both cases.
                                if (UserService.getCoinCount() < 99) {
                                    PayRouteManager.setRoute(PayRoute.ViewContact)
                                }
                                MaterialDialog(itemView.context).title(R.string.view_contact_info).message(R.string.send_sugars_to_view_contact).positiveButton(R.string.send_sugar) {
                                    EventBus.post(ContactRequestEvent(true))
                                }.show()
                            }
                        } else {
                            // Non-VIP users are handed to the NoVip permission handler with the
                            // profile's user id.
                            MessagePermission.NoVip.handle(itemView.context, 4, viewModel.currentModel().userId())
                        }
                    }
                }
            }

        }
    }

    /**
     * 打开联系方式弹窗
     * @param context 上下文
     * @param contacts 信息内容
     */
    private fun openContactDialog(context: Context, contacts: List<ContactInfo>) {
        // Parsed the same way as in the click handler, so a missing or bad value shows 0 remaining
        // views.
        val remains = UserService.getState()?.contact_remaining_views?.toIntOrNull() ?: 0
        ContactInfoDialog(context, contacts, remains).show()
    }

}

/*
 * Models the result of checking whether the current user may message or contact another user, and
 * what `handle` does for each case. `Allowed` and `InService` keep the base no-op `handle`, and
 * `canProceed` decides for them whether sending goes on. `NoVip` walks a chain of checks: special
 * users go straight to chat, then the unlock dialog, then the upgrade and premium dialogs. After
 * that come cached or freshly requested user details feeding the contact dialog. `ReviewPending`
 * and `TimedPrivilege` post a failure toast through `EventBus`. `NoVip` also writes the chosen
 * route into `PayRouteManager` before opening a payment dialog.
 */
package com.ixbeno.utils.enums

import android.app.Activity
import android.content.Context
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.catchError
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.content.response.Order
import com.ixbeno.content.response.UserDetail
import com.ixbeno.dialog.NoVipContactType
import com.ixbeno.dialog.UnlockFeatureDialog
import com.ixbeno.dialog.showNoVipContactDialog
import com.ixbeno.network.request.SudyDetailRequest
import com.ixbeno.utils.UserDetailRepository
import com.ixbeno.utils.ex.ChatTargetChecker
import com.ixbeno.utils.ex.loading
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import com.ixbeno.utils.rong.IMUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import timber.log.Timber
import kotlin.math.ceil
import kotlin.math.max

/**
 * Being sealed, a `when` over this type can be exhaustive over its five subclasses.
 */
sealed class MessagePermission {
    object Allowed : MessagePermission()


    /**
     * Counts as proceeding only while the current user is certified; its `handle` is the inherited
     * no-op.
     */
    data class InService(val orders: List<Order>) : MessagePermission()

    object NoVip : MessagePermission() {
        /**
         * Stores the route for `kind` first; kinds with no route, such as 8, leave
         * `PayRouteManager` unchanged. Only kinds 0 and 4 get an explanatory dialog whose button
         * opens the premium dialog, and other kinds open the premium dialog directly. With a
         * non-`Activity` context no premium dialog opens.
         */
        private fun showUpgradeDialog(kind: Int, context: Context) {
            routeFor(kind)?.let { PayRouteManager.setRoute(it) }
            val msg = when (kind) {
                0 -> R.string.upgrade_to_sudy_premium_to_pass_the_review_immediately
                4 -> R.string.upgrade_to_view_contact
                else -> null
            }?.let(ResourceUtils::getString)
            if (msg != null) {
                MaterialDialog(context).show {
                    title(R.string.upgrade)
                    message(null, msg)
                    positiveButton(R.string.upgrade) {
                        (context as? Activity)?.let { PremiumDialogs.showPremiumDialog(it) }
                    }
                }
            } else {
                (context as? Activity)?.let { PremiumDialogs.showPremiumDialog(it) }
            }
        }

        override fun handle(
            context: Context,
            kind: Int,
            userId: String,
            disposable: CompositeDisposable,
        ) {
            // Special users bypass every paywall check below.
            if (ChatTargetChecker.isSpecialUser(userId)) {
                IMUtil.startPrivateChat(context, userId)
                return
            }
            // Kind 4 is excluded, so profile-contact requests always go to the contact flow, even
            // for certified type B users.
            if (UserService.isTypeB() && UserService.isCertified() && kind != 4) {
                UnlockFeatureDialog(context, true, coinRoute = routeFor(kind)).show2()
            } else {
                val type = if (kind == 4) {
                    NoVipContactType.Profile
                } else {
                    NoVipContactType.Message
                }
                Timber.e("type $kind")
                // Only kinds 1, 3, 4, 5, 6 and 7 have a contact/coin route pair. For example, kind
                // 2 stores `SugarMessage` and opens the premium dialog directly because it has no
                // message; an empty `userId` takes the same path.
                if (userId == "" ||
                    !(
                            kind == 1 ||
                                    kind == 3 ||
                                    kind == 4 ||
                                    kind == 5 ||
                                    kind == 6 ||
                                    kind == 7
                            )
                ) {
                    showUpgradeDialog(kind, context)
                    return
                }
                // The cache is used only when both fields are non-null; otherwise the detail is
                // requested below.
                val userDetail = UserDetailRepository.getUserDetail(userId)
                val contactInfo = userDetail?.contact_info
                val canView = userDetail?.can_view_contact_info
                Timber.e("type1 $contactInfo  $canView  $type")
                if (contactInfo != null && canView != null) {
                    // The user has contact info but it is empty, so there is nothing to unlock and
                    // the upgrade path is shown instead.
                    if (contactInfo.isEmpty()) {
                        // 无 contact, 充值
                        showUpgradeDialog(kind, context)
                    } else {
                        Timber.e("abcd")
                        // The flag is true only for kinds 1 and 4. The last two arguments are the
                        // plain and coin routes for the same kind; both are non-null here because
                        // kind passed the check above.
                        context.showNoVipContactDialog(
                            type,
                            userId,
                            contactInfo,
                            canView == "1",
                            disposable,
                            kind == 4 || kind == 1,
                            when (kind) {
                                1 -> PayRoute.ProfileMessageContact
                                3 -> PayRoute.MessageSendContact
                                4 -> PayRoute.ProfileContact
                                5 -> PayRoute.HotMessageContact
                                6 -> PayRoute.MeetUpMessageContact
                                7 -> PayRoute.MessageMaskContact
                                else -> null
                            },
                            when (kind) {
                                1 -> PayRoute.ProfileMessageContactCoin
                                3 -> PayRoute.MessageSendContactCoin
                                4 -> PayRoute.ProfileContactCoin
                                5 -> PayRoute.HotMessageContactCoin
                                6 -> PayRoute.MeetUpMessageContactCoin
                                7 -> PayRoute.MessageMaskContactCoin
                                else -> null
                            },
                        )
                    }
                } else {
                    // No cached contact data: load the user detail first
                    SudyDetailRequest(userId).request().loading().catchError {
                        // A failed request falls back to the upgrade dialog. On success,
                        // `ContactDetailConsumer` repeats the cached-branch logic with fresh data.
                        // The subscription is added to `disposable`, so clearing it cancels the
                        // request.
                        showUpgradeDialog(kind, context)
                    }.subscribe(ContactDetailConsumer(context, type, userId, disposable, kind))
                        .addTo(disposable)
                }
            }
        }

        /**
         * Returns null for unlisted kinds, and callers then skip `setRoute` or pass a null coin
         * route. Kind 3 depends on the current user: a type D or verified user gets
         * `MessageSendUpgrade`, anyone else gets `MessageSend`.
         */
        fun routeFor(kind: Int) =
            when (kind) {
                0 -> PayRoute.PayFeature
                1 -> PayRoute.ProfileMessage
                2 -> PayRoute.SugarMessage
                3 -> if (!UserService.isTypeD() && !UserService.isVerified()) {
                    PayRoute.MessageSend
                } else {
                    PayRoute.MessageSendUpgrade
                }

                4 -> PayRoute.ProfileContact
                5 -> PayRoute.HotMessage
                6 -> PayRoute.MeetUpMessage
                7 -> PayRoute.MessageMask
                else -> null
            }

        /**
         * Carries the state of the `handle` call into the request's success callback.
         */
        private class ContactDetailConsumer(private val context: Context,
                                            private val type: NoVipContactType,
                                            private val userId: String,
                                            private val disposable: CompositeDisposable,
                                            private val kind: Int
        ) :
            Consumer<UserDetail> {
            override fun accept(t: UserDetail) {
                // An empty list leads to the upgrade dialog, matching the cached branch.
                if (t.contact_info.isNotEmpty()) {
                    context.showNoVipContactDialog(
                        type,
                        userId,
                        t.contact_info,
                        t.can_view_contact_info == "1",
                        disposable,
                        kind == 4 || kind == 1,
                        when (kind) {
                            1 -> PayRoute.ProfileMessageContact
                            3 -> PayRoute.MessageSendContact
                            4 -> PayRoute.ProfileContact
                            5 -> PayRoute.HotMessageContact
                            6 -> PayRoute.MeetUpMessageContact
                            7 -> PayRoute.MessageMaskContact
                            else -> null
                        },
                        when (kind) {
                            1 -> PayRoute.ProfileMessageContactCoin
                            3 -> PayRoute.MessageSendContactCoin
                            4 -> PayRoute.ProfileContactCoin
                            5 -> PayRoute.HotMessageContactCoin
                            6 -> PayRoute.MeetUpMessageContactCoin
                            7 -> PayRoute.MessageMaskContactCoin
                            else -> null
                        },
                    )
                } else {
                    showUpgradeDialog(kind, context)
                }
            }
        }
    }

    object ReviewPending : MessagePermission() {
        override fun handle(
            context: Context,
            kind: Int,
            userId: String,
            disposable: CompositeDisposable,
        ) {
            // Kind 8 appears only here; every kind other than 0, 2 and 8 gets the generic review
            // message.
            val message = when (kind) {
                0 -> ResourceUtils.getString(R.string.after_passing_the_profile_review_invite)
                2 -> ResourceUtils.getString(R.string.after_passing_the_profile_review_sugar)
                8 -> ResourceUtils.getString(R.string.order_message_not_certified)

                else -> ResourceUtils.getString(R.string.after_passing_the_profile_review_message_)
            }
            EventBus.post(ShowFailedToast(message))
        }
    }

    /**
     * `seconds` is the remaining privilege time, shown in days rounded up.
     */
    class TimedPrivilege(val seconds: Int) : MessagePermission() {
        override fun handle(
            context: Context,
            kind: Int,
            userId: String,
            disposable: CompositeDisposable,
        ) {
            showMessage()
        }

        /**
         * Worked example: 90000 seconds is 90000 / 86400 ≈ 1.04 days, which rounds up to 2. A
         * value of 3600 gives 0.04, which is raised to 1.0, so 1. Zero or a negative value also
         * shows 1.
         */
        fun showMessage() {
            // Remaining time in whole days, at least one
            val msg = String.format(
                ResourceUtils.getString(R.string.privilege_message_fm),
                ceil(max(seconds / (60 * 60 * 24.0), 1.0)).toInt()
            )
            EventBus.post(ShowFailedToast(msg))
        }
    }

    /**
     * `&&` binds tighter than `||`, so `Allowed` always proceeds, `InService` proceeds only when
     * the user is certified, and every other case never proceeds.
     */
    fun canProceed() =
        this == Allowed || this is InService && UserService.isCertified()

    /** What may be sent in a chat: text and voice need a permission that proceeds. */
    val canSendText get() = canProceed()
    val canSendVoice get() = canProceed()

    /**
     * The no-op default serves `Allowed` and `InService`. The default `disposable` is a new
     * instance that no caller holds, so subscriptions made with it cannot be cleared from outside.
     */
    open fun handle(
        context: Context,
        kind: Int,
        userId: String = "",
        disposable: CompositeDisposable = CompositeDisposable(),
    ) {
    }
}

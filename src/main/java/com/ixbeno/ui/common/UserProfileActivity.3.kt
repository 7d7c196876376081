package com.ixbeno.ui.common

import android.content.Context
import android.os.Handler
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.adgvcxz.addTo
import com.andrognito.flashbar.Flashbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toObservable
import com.jakewharton.rxbinding3.recyclerview.scrollEvents
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.other.ProfileData
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.dialog.ContactInfoDialog
import com.ixbeno.dialog.OtherVerifyDialog
import com.ixbeno.dialog.UnlockFeatureDialog
import com.ixbeno.items.profile.ItemProfileAvatarViewModel
import com.ixbeno.network.request.UserProfileRequest
import com.ixbeno.network.request.contact.GetContactInfoRequest
import com.ixbeno.network.request.contact.ViewContactInfoAdsRequest
import com.ixbeno.network.request.purchase.SugarRequest
import com.ixbeno.ui.base.AnimFragment
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.utils.BlockUser
import com.ixbeno.utils.ClickSendSugar
import com.ixbeno.utils.ClickToMessage
import com.ixbeno.utils.CoinManager
import com.ixbeno.utils.rong.IMUtil
import com.ixbeno.utils.InviteUserToVerify
import com.ixbeno.utils.MessageManager
import com.ixbeno.utils.enums.MessagePermission
import com.ixbeno.utils.OrderManager
import com.ixbeno.utils.PayRoute
import com.ixbeno.utils.ProfileShowAnim
import com.ixbeno.utils.RequestContact
import com.ixbeno.utils.RequestContactByAds
import com.ixbeno.utils.RequestSudyDetailFailed
import com.ixbeno.utils.SetBoolean
import com.ixbeno.utils.ShowContactInfoDialog
import com.ixbeno.utils.SuperLikeSuccess
import com.ixbeno.utils.buyProfileContactSuccess
import com.ixbeno.utils.ex.appContext
import com.ixbeno.utils.ex.loading
import com.ixbeno.widgets.TranslateSquareLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import timber.log.Timber

class UserProfileActivity : BaseRequestListActivity<ProfileData>() {
    companion object {
        /**
         * Extras go under "data" and "data1"; the lazy properties below read them back by the same
         * keys.
         */
        fun start(context: Context, userId: String, blockMessage: Boolean = false) {
            context.startActivity<UserProfileActivity>("data" to userId, "data1" to blockMessage)
        }
    }

    /**
     * Starts false and changes only through SetBoolean events, not from the "data1" extra.
     */
    private var blockMessage = false

    private var sexFilter: String? = null

    lateinit var model: Pair<UserProfile, UserDetail>

    /**
     * A missing extra becomes an empty string, so every userId filter in this class then compares
     * against "".
     */
    private val userId: String by lazy { intent.getStringExtra("data") ?: "" }

    private val animFragment: AnimFragment by lazy { AnimFragment() }

    private val initialBlockMessage: Boolean by lazy { intent.getBooleanExtra("data1", false) }

    override fun initBinding() {
        super.initBinding()
        initKeyboard()
        OrderManager.fetchAll(true).subscribe().addTo(disposables)

        // Keeps the avatar header offset in sync while the first row is on screen
        recyclerView.scrollEvents().map { recyclerView.layoutManager }
            .ofType(LinearLayoutManager::class.java)
            .map { it.findFirstVisibleItemPosition() }
            .filter { it == 0 }
            .subscribe {
                // The holder is null when row 0 is not laid out yet. Its top goes negative as the
                // row scrolls up, e.g. -120 after 120 px.
                val holder = recyclerView.findViewHolderForAdapterPosition(it)
                holder?.itemView?.find<TranslateSquareLayout>(R.id.avatarLayout)?.setScrollTop(
                    holder.itemView.top
                )
            }.addTo(disposables)

        RequestSudyDetailFailed::class.java.toObservable()
            .filter { it.userId == userId }
            .map { it.code }
            .subscribe {
                error(it)
            }.addTo(disposables)

        Observable.merge(
            ClickToMessage::class.java.toObservable(),
            findViewById<ImageView>(ViewIds.message).clicks()
        ).subscribe {
            // The model is lateinit, so taps that arrive before the profile has loaded are dropped
            // instead of throwing.
            if (::model.isInitialized)
                checkBlock {
                    // A null permission means nothing happens on the tap.
                    val permission = MessageManager.checkPermission(userId) { false }.permission
                    if (permission != null) {
                        goTo(permission, MessagePermission.profileMessage) {
                            IMUtil.startPrivate(this@UserProfileActivity, userId, model.first.realname)
                        }
                    }
                }
        }.addTo(disposables)

        Observable.merge(
            ClickSendSugar::class.java.toObservable(),
            findViewById<ImageView>(ViewIds.sugar).clicks()
        ).subscribe {
            if (::model.isInitialized)
                checkBlock {
                    goTo(UserService.sendSugarPermission, MessagePermission.profileSugar) {
                        // This local shadows the property, so the profile pair is reached through
                        // this.model below.
                        val model = items.filterIsInstance(ItemProfileAvatarViewModel::class.java)
                            .firstOrNull()
                        if (model != null) {
                            SendGiftActivity.start(
                                this,
                                model.currentModel().userId,
                                this.model.first.sex == "1",
                                this.model.first.realname
                            )
                        }
                    }
                }
        }.addTo(disposables)

        // This needs no loaded model. Without an avatar item in the list, nothing is shown.
        InviteUserToVerify::class.java.toObservable().subscribe {
            checkBlock {
                val permission = UserService.sendMessagePermission
                val model = items.filterIsInstance(ItemProfileAvatarViewModel::class.java)
                    .firstOrNull()
                if (model != null) {
                    val dialog = OtherVerifyDialog(
                        this,
                        model.currentModel().userId,
                        !model.currentModel().baby,
                        model.currentModel().images.firstOrNull()?.second ?: ""
                    )
                    // A Forbidden permission shows its own message instead of the invite dialog.
                    if (permission !is MessagePermission.Forbidden) {
                        if (UserService.isDaddy()) {
                            when {
                                permission == MessagePermission.Normal || UserService.isCertified() -> dialog.show()
                                UserService.isVip() -> MessagePermission.VipNoCertify.show(this, MessagePermission.invite)
                                else -> MessagePermission.NoVip.show(this, MessagePermission.invite)
                            }
                        } else {
                            when {
                                // For non-daddy users, the certified path also needs verification
                                // or VIP.
                                permission == MessagePermission.Normal || (UserService.isCertified() && (UserService.isVerified() || UserService.isVip())) -> {
                                    dialog.show()
                                }
                                !UserService.isCertified() && !UserService.isVip() -> {
                                    MessagePermission.NoVip.show(this, MessagePermission.invite)
                                }
                                UserService.isVip() -> MessagePermission.VipNoCertify.show(this, MessagePermission.invite)
                                else -> {
                                    UnlockFeatureDialog(this, true, route = PayRoute.ProfileInvite).show()
                                }
                            }
                        }
                    } else {
                        permission.show(this, MessagePermission.invite)
                    }
                }
            }
        }.addTo(disposables)

        RequestContact::class.java.toObservable()
            .filter { ::model.isInitialized }
            .flatMap { request ->
                GetContactInfoRequest(this, userId, request.coins).request().loading(150)
                    .map { request.coins }
            }
            .catchError(true)
            .doOnNext { ShowContactInfoDialog.post() }
            .flatMap {
                // The value here is request.coins. A coin purchase waits 1600 ms before the
                // balance is re-fetched; otherwise the refresh runs at once.
                if (it) {
                    Observable.timer(1600, TimeUnit.MILLISECONDS)
                } else {
                    Observable.just(1)
                }
            }
            .flatMap { CoinManager.getCoin() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                FirebaseAnalytics.getInstance(appContext()).logEvent(buyProfileContactSuccess, null)
                UserProfileRequest(userId).canViewContact()
                ContactInfoDialog(
                    this,
                    model.second.contact_info,
                    UserService.getState()?.contact_remaining_views?.toIntOrNull() ?: 0
                ).show()
            }
            .addTo(disposables)

        RequestContactByAds::class.java.toObservable()
            .filter { ::model.isInitialized }
            .flatMap {
                ViewContactInfoAdsRequest(userId).request().loading(250)
            }
            .doOnNext { ShowContactInfoDialog.post() }
            .subscribe {
                Timber.e("asdhjfdslkjflksda1111111111s")
                UserProfileRequest(userId).canViewContact()
                ContactInfoDialog(
                    this,
                    model.second.contact_info,
                    UserService.getState()?.contact_remaining_views?.toIntOrNull() ?: 0
                ).show()
            }
            .addTo(disposables)

        ProfileShowAnim::class.java.toObservable()
            .subscribe {
                // Only the first cached sugar flagged "1" is animated. If none is flagged, the
                // event is ignored.
                val sugar = SugarRequest.readListFromCache().firstOrNull { sugar -> sugar.is_function_sugar == "1" }
                if (sugar != null) {
                    animFragment.showAnim(sugar, it.number)
                }
            }
            .addTo(disposables)

        SetBoolean::class.java.toObservable()
            .subscribe { blockMessage = it.value }
            .addTo(disposables)

        // Shown only while resumed. After a shown toast, any other within 1.5 s is dropped, and
        // each one stays up for 2.5 s.
        ShowSuccessToast::class.java.toObservable()
            .filter { isResume }
            .throttleFirst(1500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                Flashbar.Builder(this)
                    .gravity(Flashbar.Gravity.TOP)
                    .duration(2500)
                    .castShadow(false)
                    .backgroundColor(R.color.c56.color)
                    .message(it.message)
                    .build().show()
            }.addTo(disposables)

        ShowFailedToast::class.java.toObservable()
            .filter { isResume }
            .throttleFirst(1500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                it.message == R.string.privilege_message_fm.string ||
                        it.message == R.string.after_passing_the_profile_review_invite.string ||
                        it.message == R.string.after_passing_the_profile_review_sugar.string ||
                        it.message.contains(R.string.privilege_moment.string.dropLast(15)) ||
                        it.message == R.string.after_passing_the_profile_review_you_can_comment_on_answers.string ||
                        it.message == R.string.err_50088.string ||
                        it.message == R.string.daddy_cannot_see_me.string ||
                        it.message == R.string.baby_cannot_see_me.string ||
                        it.message == R.string.after_passing_the_profile_review_message_.string ||
                        it.message == R.string.after_passing_the_profile_review_moment.string ||
                        it.message == R.string.error_take_order.string ||
                        it.message == R.string.err_60030.string ||
                        it.message == R.string.error_user_certify_failed.string ||
                        it.message == R.string.oops_no_internect.string ||
                        it.message == R.string.companion_close_action_toast.string ||
                        it.message == "Can only be seen once a day"
            }
            .subscribe {
                Flashbar.Builder(this)
                    .gravity(Flashbar.Gravity.TOP)
                    .duration(2500)
                    .castShadow(false)
                    .backgroundColor(R.color.c55.color)
                    .message(it.message)
                    .build().show()
            }.addTo(disposables)

        BlockUser::class.java.toObservable()
            .subscribe {
                if (it.user == userId) {
                    // The success toast is posted 200 ms later, after finish() has already run on
                    // this thread.
                    Handler().postDelayed({ ShowSuccessToast(R.string.success.string).post() }, 200)
                    finish()
                }
            }
            .addTo(disposables)

        // Leaves the profile once a super like on this user succeeds.
        SuperLikeSuccess::class.java.toObservable()
            .filter { it.userId == userId }
            .subscribe { finish() }
            .addTo(disposables)
    }

}

/*
 * Shows one user's profile as a recycler list built from ProfileData items: a profile item expands
 * into header and info rows, and each moments item becomes a moment row under a single moments
 * header. createItemViewModel stores the loaded profile in model and sexFilter, and the click and
 * event-bus handlers in initBinding and initView read them, most of them only after checking
 * ::model.isInitialized. Taps on a moment or on a comment set momentsModel and commentModel, which
 * open the comment bar and tell the send button what to comment on; closing the keyboard clears
 * both again. blockMessage is changed only by SetBoolean events, and while it is true
 * runIfNotBlocked replaces the message, gift and invite actions with a dialog. When a load fails,
 * a server error code can switch the screen to a no-data layout that hides the list and the action
 * buttons.
 */
package com.ixbeno.ui.common

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import com.adgvcxz.addTo
import com.afollestad.materialdialogs.MaterialDialog
import com.torririx.base.util.ex.string
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.other.ProfileData
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.dialog.createMessageDialog
import com.ixbeno.items.moments.ItemMomentsCommentModel
import com.ixbeno.items.moments.ItemMomentsModel
import com.ixbeno.items.profile.ProfileViewModel
import com.ixbeno.network.request.ProfileDataRequest
import com.ixbeno.network.request.UserProfileRequest
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.ui.base.AnimFragment
import com.ixbeno.utils.ClickItemMomentsModelComment
import com.ixbeno.utils.enums.MessagePermission
import com.ixbeno.utils.ex.showKeyboard
import com.ixbeno.utils.SoftKeyboardHelper
import com.ixbeno.utils.ClickItemMomentsCommentModel

import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

import kotlin.Pair
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import org.jetbrains.anko.startActivity
import com.andrognito.flashbar.Flashbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.torririx.base.util.ShowFailedToast
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.color
import com.torririx.base.util.ex.post
import com.jakewharton.rxbinding3.recyclerview.scrollEvents
import com.jakewharton.rxbinding3.view.clicks
import com.ixbeno.dialog.ContactInfoDialog
import com.ixbeno.dialog.OtherVerifyDialog
import com.ixbeno.dialog.UnlockFeatureDialog
import com.ixbeno.network.request.contact.GetContactInfoRequest
import com.ixbeno.network.request.contact.ViewContactInfoAdsRequest
import com.ixbeno.network.request.purchase.SugarRequest
import com.ixbeno.utils.BlockUser
import com.ixbeno.utils.ClickSendSugar
import com.ixbeno.utils.ClickToMessage
import com.ixbeno.utils.CoinManager
import com.ixbeno.utils.rong.IMUtil
import com.ixbeno.utils.InviteUserToVerify
import com.ixbeno.utils.MessageManager
import com.ixbeno.utils.OrderCache
import com.ixbeno.utils.ProfileShowAnim
import com.ixbeno.utils.ContactRequestEvent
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
import org.jetbrains.anko.find
import timber.log.Timber
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.adgvcxz.IModel
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.afollestad.materialdialogs.list.listItems
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.navigationBarHeight
import com.torririx.base.util.ex.statusBarHeight
import com.torririx.base.util.ex.ResourceUtils.dpToPx as toPx
import com.ixbeno.items.moments.toItemViewModel
import com.ixbeno.network.request.user.BlockUserRequest
import com.ixbeno.ui.me.EditProfileActivity
import com.ixbeno.ui.superlike.SendSuperLikeActivity
import com.ixbeno.utils.MomentsHelper
import com.ixbeno.utils.ProfileDisLike
import com.ixbeno.utils.ProfileLike
import com.ixbeno.utils.VoicePlayerManager
import com.ixbeno.utils.viewProfile
import com.ixbeno.utils.ex.hideKeyboard
import com.ixbeno.utils.pay.PayRoute
import com.jakewharton.rxbinding3.recyclerview.scrollStateChanges
import thirdparty.statusbar.util.StatusBarUtil
import android.view.MotionEvent
import com.adgvcxz.recyclerviewmodel.IView
import com.ixbeno.items.moments.ItemMomentsItemView
import com.ixbeno.items.moments.ItemMomentsViewModel
import com.ixbeno.items.profile.ItemProfileAvatarView
import com.ixbeno.items.profile.ItemProfileInfoView
import com.ixbeno.items.profile.ItemProfileJoinDateView
import com.ixbeno.items.profile.ItemProfileLocationView
import com.ixbeno.items.profile.ItemProfileLocationViewModel
import com.ixbeno.items.profile.ItemProfileMomentsView
import com.ixbeno.items.profile.ItemProfileNormalInfoView
import com.ixbeno.items.profile.ItemProfileUsernameView
import com.ixbeno.items.profile.ItemProfileVoiceView
import com.ixbeno.items.profile.ServiceLanguagesViewBinder
import com.ixbeno.items.profile.ServiceLanguagesViewModel
import com.ixbeno.items.profile.ProfileAboutModel
import com.ixbeno.items.profile.ProfileSignItemView
import com.ixbeno.items.profile.ProfileSignViewModel
import com.ixbeno.items.profile.ProfileVoiceViewModel
import com.ixbeno.items.profile.ProfileNormalInfoViewModel
import com.ixbeno.items.profile.ProfileQuestionItem
import com.ixbeno.items.profile.ProfileQuestionViewModel
import com.ixbeno.items.profile.QuestionAnswer
import com.ixbeno.items.profile.ProfileSugarItem
import com.ixbeno.items.profile.ProfileSugarViewModel
import com.ixbeno.items.profile.ProfileInfoViewModel
import com.ixbeno.items.profile.ProfileMomentsViewModel
import com.ixbeno.items.profile.ProfileSugarSendViewModel
import com.ixbeno.items.profile.ProfileSendSugarItem
import com.ixbeno.items.profile.ProfileJoinDateViewModel
import com.ixbeno.ui.base.ListState
import com.ixbeno.utils.enums.VerifyType
import kotlin.Lazy
import com.ixbeno.parameters
import com.ixbeno.items.profile.ProfileUsernameViewModel
import com.ixbeno.ui.report.ReportActivity
import com.ixbeno.utils.ex.ChatTargetChecker
import com.ixbeno.network.ApiThrowable
import com.torririx.base.util.ex.stringArray

// Picks the item view for each profile view model, and holds the launcher
// that opens this screen with a user id.
class UserProfileActivity : BaseRequestListActivity<ProfileData>() {

    /**
     * start stores the user id under the "data" extra and the flag under "data1"; userId and
     * fromTapit read those same keys back.
     */
    companion object Launcher {

        /**
         * isFromTapit defaults to false, and then the normal bottom bar is shown instead of the
         * like, dislike and super like bar.
         */
        fun start(context: Context, userId: String, isFromTapit: Boolean = false) {
            context.startActivity<UserProfileActivity>("data" to userId, "data1" to isFromTapit)
        }
    }

    /**
     * Starts false and is only changed by SetBoolean events; while true, runIfNotBlocked shows a
     * dialog instead of running the action.
     */
    private var blockMessage = false
    /**
     * Target of a pending comment: set by ClickItemMomentsModelComment or
     * ClickItemMomentsCommentModel, read by the send button, and reset to null 200 ms after the
     * keyboard closes.
     */
    var momentsModel: ItemMomentsModel? = null
    /**
     * Null means the comment goes to the moment itself; non-null makes it a reply, and its userId
     * becomes toUserId when sending.
     */
    var commentModel: ItemMomentsCommentModel? = null
    /**
     * Copied from the profile in createItemViewModel; checkPermission compares it against the
     * literal values "3" and "2".
     */
    private var sexFilter : String? = null
    /**
     * Assigned only when a ProfileData carrying a profile arrives, so handlers that can fire
     * earlier guard with ::model.isInitialized, because reading it unassigned throws.
     */
    lateinit var model: Pair<UserProfile, UserDetail>
    private var profileChanged = false
    /**
     * Falls back to an empty string when the launcher extra is missing.
     */
    val userId: String by lazy { intent.getStringExtra("data") ?: "" }
    private val fromTapit by lazy { intent.getBooleanExtra("data1", false) }

    private val initialBlockMessage: Boolean by lazy { intent.getBooleanExtra("data1", false) }

    /**
     * Tracks whether the moments header row was already emitted for the current profile load;
     * reset when a profile item arrives.
     */
    private var addTitle = false

    override val layoutId: Int = R.layout.activity_profile

    /**
     * The same instance is handed to the base class by createRequest and disposed by
     * showNoDataState.
     */
    private val request: ProfileDataRequest by lazy {
        ProfileDataRequest(userId)
    }
    override fun createRequest() = request

    /**
     * Attached to animLayout only when viewing someone else's profile; ProfileShowAnim events call
     * showAnim on it.
     */
    private val animFragment by lazy {
       AnimFragment()
    }


    /**
     * Attached at the start of initView and detached in onDestroy.
     */
    private var androidKeyboard = SoftKeyboardHelper()

    /**
     * Runs the action only while blockMessage is false; otherwise shows a cannot-proceed dialog
     * whose subscription lives in disposables and is cleared with the screen.
     */
    private fun runIfNotBlocked(runnable : () -> Unit) {
         if (!blockMessage) {
            runnable()
        } else {

            createMessageDialog(
                R.string.cannot_proceed,
                R.string.this_user_blocked_receiving_messages.string
            ).subscribe().addTo(disposables)

        }
    }

    /**
     * Maps a server error code to a no-data look: each known code sets its own image and, for all
     * but DEACTIVATE_USER, its own text. A null or unknown code falls back to the base error
     * layout. Example: ME_BLOCK_THIS_USER hides the list and buttons, then shows
     * profile_me_block_other with the block image.
     */
    private fun showErrorByCode(errCode : String?) {
        if (errCode != null) {
            when (errCode) {

                ApiThrowable.DEACTIVATE_USER -> {
                    // DEACTIVATE_USER only swaps the image, so the no-data text keeps whatever the
                    // layout already holds.
                    showNoDataState()
                    findViewById<ImageView>(ViewIds.noDataImage).setImageResource(R.mipmap.ic_profile_no_data)
                }
                ApiThrowable.OTHER_BLOCK_ME -> {
                    showNoDataState()
                    findViewById<TextView>(ViewIds.noDataText).setText(R.string.profile_other_block_me)
                    findViewById<ImageView>(ViewIds.noDataImage).setImageResource(R.mipmap.ic_profile_block)
                }
                ApiThrowable.ME_BLOCK_THIS_USER -> {
                    showNoDataState()
                    findViewById<TextView>(ViewIds.noDataText).setText(R.string.profile_me_block_other)
                    findViewById<ImageView>(ViewIds.noDataImage).setImageResource(R.mipmap.ic_profile_block)
                }
                "50084"             -> {
                    showNoDataState()
                    findViewById<TextView>(ViewIds.noDataText).setText(R.string.this_account_is_deleted)
                    findViewById<ImageView>(ViewIds.noDataImage).setImageResource(R.mipmap.ic_profile_no_data)
                }
                ApiThrowable.PROFILE_UNENABLE -> {
                    showNoDataState()
                    findViewById<TextView>(ViewIds.noDataText).setText(R.string.this_user_profile_is_currently_blocked_for_violating_the_terms)
                    findViewById<ImageView>(ViewIds.noDataImage).setImageResource(R.mipmap.ic_profile_no_data)
                }
                else                          -> super.showErrorLayout(findViewById<LinearLayout>(ViewIds.noDataLayout))
            }
        } else {
            super.showErrorLayout(findViewById<LinearLayout>(ViewIds.noDataLayout))
        }
    }

    /**
     * Gate before a paid or restricted action; branches are checked in order and only the first
     * match runs. diamond_pay_video is passed through to permission.handle (1 from the message
     * path, 2 from the gift path). Example: a male viewer, with permission passing and sexFilter
     * "3", gets the oops dialog and function is never called.
     */
    private fun checkPermission(permission: MessagePermission,diamond_pay_video:Int, function: () -> Unit) {

        when {
            // Short-circuit keeps model from being read when the viewer is not certified; once
            // read, it must already be set or the lateinit access throws.
            permission.canProceed() == false && (!UserService.isCertified() || model.first.is_verify != "2") -> {
                Timber.d("permission  ${permission}")
                permission.handle(this,diamond_pay_video, userId,disposables)
            }
            // Both sex-filter branches show the same oops dialog; since the branch already fixes
            // the viewer's sex, the first always shows sex_filter_content_female and the second
            // always shows sex_filter_content_male.
            UserService.isMale() && sexFilter  == "3" -> {
                MaterialDialog(this).apply {
                    title(R.string.oops)
                    if(UserService.isMale()){
                        message(R.string.sex_filter_content_female)
                    }else{
                        message(R.string.sex_filter_content_male)
                    }
                    positiveButton(R.string.got_it_up)
                }.show()
            }
            !UserService.isMale() && "2" == sexFilter -> {
                MaterialDialog(this).apply {
                    title(R.string.oops)
                    if(UserService.isMale()){
                        message(R.string.sex_filter_content_female)
                    }else{
                        message(R.string.sex_filter_content_male)
                    }

                    positiveButton(R.string.got_it_up)
                }.show()
            }
            else                                   -> function()
        }
    }

    /**
     * Turns the screen into the no-data state: hides the list and the message, gift and edit
     * buttons, shows noDataLayout and disposes the shared request.
     */
    private fun showNoDataState() {
        recyclerView.visibility = View.GONE
        findViewById<ImageView>(ViewIds.message).visibility = View.GONE
        findViewById<ImageView>(ViewIds.sugar).visibility = View.GONE
        findViewById<ImageView>(ViewIds.editBtn).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.noDataLayout).visibility = View.VISIBLE
        request.dispose()
    }

    /**
     * Wires the comment bar: keyboard visibility drives the bar and action buttons, and the two
     * comment-click events pick the comment target and scroll the list.
     */
    private fun initKeyboard() {
        KeyboardVisibilityEvent.setEventListener(this, object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                if (!isOpen) {
                    // Clear the comment input once the keyboard has closed
                    Handler().postDelayed({
                        findViewById<EditText>(ViewIds.edit).setText("")
                        findViewById<EditText>(ViewIds.edit).setHint(R.string.tap_a_comment.string)
                        momentsModel = null
                        commentModel = null
                    }, 200)
                }
                // The comment bar shows only while the keyboard is open; the gift and message
                // buttons show only while it is closed and the profile is not the viewer's own.
                findViewById<LinearLayout>(ViewIds.editLayout).visibility = if (isOpen) View.VISIBLE else View.GONE
                findViewById<ImageView>(ViewIds.sugar).visibility = if (!isOpen && userId != UserService.getUser()?.user_id) View.VISIBLE else View.GONE
                findViewById<ImageView>(ViewIds.message).visibility = if (!isOpen && userId != UserService.getUser()?.user_id) View.VISIBLE else View.GONE
            }
        })
        // Comment on a moment: isResume keeps a hidden instance of this screen from reacting, and
        // commentModel is cleared so the comment is not a reply.
        ClickItemMomentsModelComment::class.java.toObservable()
            .filter { isResume }
            .subscribe {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                momentsModel = it.moment
                commentModel = null
                findViewById<LinearLayout>(ViewIds.editLayout).visibility = View.VISIBLE
                showKeyboard(findViewById<EditText>(ViewIds.edit))
                findViewById<EditText>(ViewIds.edit)?.setHint(R.string.tap_a_comment.string)

                // Scroll so the tapped moment sits just above the comment input
                Handler().postDelayed({
                    // The offset puts the item so its anchor ends 56 dp above the list bottom.
                    // Example: density 3, list height 2000 and anchor bottom 900 give -168 - 900 +
                    // 2000 = 932 px. The 400 ms delay leaves time for the keyboard to resize the
                    // list first.
                    layoutManager.scrollToPositionWithOffset(
                        it.position,
                        -(56 * resources.displayMetrics.density).toInt() - it.anchor.bottom + recyclerView.height
                    )
                }, 400)
            }.addTo(disposables)
        // Reply to a comment: delay moves emissions off the main thread, so observeOn brings them
        // back before touching views; the hint becomes "@" plus the replied user's name.
        ClickItemMomentsCommentModel::class.java.toObservable()
            .delay(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { isResume }
            .subscribe {
                momentsModel = it.moment
                commentModel = it.comment
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                findViewById<LinearLayout>(ViewIds.editLayout).visibility = View.VISIBLE
                showKeyboard(findViewById<EditText>(ViewIds.edit))
                findViewById<EditText>(ViewIds.edit)?.setHint("@" + it.comment.username)
                Handler().postDelayed({
                    // Same 56 dp placement as the moment case, but measured from it.top instead of
                    // the anchor's bottom.
                    layoutManager.scrollToPositionWithOffset(
                        it.position,
                        -(56 * resources.displayMetrics.density).toInt() - it.top + recyclerView.height
                    )
                }, 400 )
            }.addTo(disposables)

    }

    /**
     * Subscribes every screen-level event and click stream; all subscriptions go into disposables
     * so they end with the screen.
     */
    override fun initBinding() {
        super.initBinding()
        initKeyboard()
        // Refreshes the companion list with a true flag, without handling the result.
        OrderCache.refreshCompanionList(true).subscribe().addTo(disposables)

        // Keeps the avatar header offset in sync while the first row is on screen
        recyclerView.scrollEvents().map { recyclerView.layoutManager }
            .ofType(LinearLayoutManager::class.java)
            .map { it.findFirstVisibleItemPosition() }
            .filter { it == 0 }
            .subscribe {
                // Passes the first row's top, which goes negative as it scrolls up, to the avatar
                // layout.
                val holder = recyclerView.findViewHolderForAdapterPosition(it)
                holder?.itemView?.findViewById<TranslateSquareLayout>(R.id.avatarLayout)?.setScrollTop(
                    holder.itemView.top
                )
            }.addTo(disposables)

        // Only failures for this userId are handled, so events from other profile screens are
        // ignored.
        RequestSudyDetailFailed::class.java.toObservable()
            .filter { it.userId == userId }
            .map { it.code }
            .subscribe {
                showErrorByCode(it)
            }.addTo(disposables)

        // The bus event and the button tap share one path; nothing happens until the profile has
        // loaded, and if checkPermission2 yields no permission the tap is dropped.
        Observable.merge(
            ClickToMessage::class.java.toObservable(),
            findViewById<ImageView>(ViewIds.message).clicks()
        ).subscribe {
            if (::model.isInitialized)
                runIfNotBlocked {
                    val permission = MessageManager.checkPermission2(userId) { false }.permission
                    if (permission != null) {
                        checkPermission(permission, 1) {
                            IMUtil.startPrivateChat(this@UserProfileActivity, userId, model.first.realname)
                        }
                    }
                }
        }.addTo(disposables)

        // Gift path: uses the basic message permission and code 2, then opens SendGiftActivity for
        // the profile row's user, passing whether the profile's sex is "1".
        Observable.merge(
            ClickSendSugar::class.java.toObservable(),
            findViewById<ImageView>(ViewIds.sugar).clicks()
        ).subscribe {
            if (::model.isInitialized)
                runIfNotBlocked {
                    checkPermission(UserService.getBasicMessagePermission(), 2) {
                        // This local model shadows the field, so the field is reached through
                        // this.model below.
                        val model = itemViewModels.filterIsInstance(ProfileViewModel::class.java)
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

        // Invite to verify: a TimedPrivilege handles itself; otherwise the rules differ for type D
        // users. Example for a non-type-D viewer who is certified but neither verified nor VIP and
        // not Allowed: every branch fails and the unlock-feature dialog opens.
        InviteUserToVerify::class.java.toObservable().subscribe {
            runIfNotBlocked {
                val permission = UserService.getStrictMessagePermission()
                val model = itemViewModels.filterIsInstance(ProfileViewModel::class.java)
                    .firstOrNull()
                if (model != null) {
                    val dialog = OtherVerifyDialog(
                        this,
                        model.currentModel().userId,
                        !model.currentModel().baby,
                        model.currentModel().images.firstOrNull()?.second ?: ""
                    )
                    if (permission !is MessagePermission.TimedPrivilege) {
                        if (UserService.isTypeD()) {
                            when {
                                permission == MessagePermission.Allowed || UserService.isCertified() -> dialog.show2()
                                UserService.isVip() -> MessagePermission.ReviewPending.handle(this, 0)
                                else -> MessagePermission.NoVip.handle(this, 0)
                            }
                        } else {
                            when {
                                permission == MessagePermission.Allowed || (UserService.isCertified() && (UserService.isVerified() || UserService.isVip())) -> {
                                    dialog.show2()
                                }
                                !UserService.isCertified() && !UserService.isVip() -> {
                                    MessagePermission.NoVip.handle(this, 0)
                                }
                                UserService.isVip() -> MessagePermission.ReviewPending.handle(this, 0)
                                else -> {
                                    UnlockFeatureDialog(this, true, coinRoute = PayRoute.ProfileInvite).show2()
                                }
                            }
                        }
                    } else {
                        permission.handle(this, 0)
                    }
                }
            }
        }.addTo(disposables)

        // Buying contact info: request.coins becomes the stream value after the request, a coin
        // purchase waits 1600 ms before the coin count reloads, and then analytics is logged and
        // the contact dialog opens.
        ContactRequestEvent::class.java.toObservable()
            .filter { ::model.isInitialized }
            .flatMap { request ->
                GetContactInfoRequest(this, userId, request.coins).request().loading(150)
                    .map { request.coins }
            }
            .catchError(true)
            .doOnNext { ShowContactInfoDialog.post() }
            .flatMap {
                if (it) {
                    Observable.timer(1600, TimeUnit.MILLISECONDS)
                } else {
                    Observable.just(1)
                }
            }
            .flatMap { CoinManager.loadCoinNumber() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Reached only after the coin count reload emits on the main thread, so the dialog
                // shows once the purchase flow has finished.
                FirebaseAnalytics.getInstance(appContext()).logEvent(buyProfileContactSuccess, null)
                UserProfileRequest(userId).canViewContact()
                // Remaining views come from the user state; a missing or non-numeric value shows
                // as 0.
                ContactInfoDialog(
                    this,
                    model.second.contact_info,
                    UserService.getState()?.contact_remaining_views?.toIntOrNull() ?: 0
                ).show()
            }
            .addTo(disposables)

        // Contact info unlocked by an ad: same ending as the coin path, but with no coin reload,
        // no delay and no analytics event.
        RequestContactByAds::class.java.toObservable()
            .filter { ::model.isInitialized }
            .flatMap {
                ViewContactInfoAdsRequest(userId).request().loading(250).catchError(true)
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

        // Plays the animation for the first cached sugar whose is_function_sugar is "1", or does
        // nothing when there is none.
        ProfileShowAnim::class.java.toObservable()
            .subscribe {
                val sugar = SugarRequest.readListFromCache().firstOrNull { sugar -> sugar.is_function_sugar == "1" }
                if (sugar != null) {
                    animFragment.showAnim(sugar, it.number)
                }
            }
            .addTo(disposables)

        // Any SetBoolean event sets blockMessage; there is no check of which user it belongs to.
        SetBoolean::class.java.toObservable()
            .subscribe { blockMessage = it.value }
            .addTo(disposables)

        // throttleFirst shows only the first toast of any 1500 ms burst, and only while this
        // screen is resumed.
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

        // Failure toasts pass only when the message equals one of these strings; any other failure
        // message is dropped here.
        ShowFailedToast::class.java.toObservable()
            .filter { isResume }
            .throttleFirst(1500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                // The privilege_moment check drops the resource's last 15 characters and matches
                // by contains. Example: for a 40-character resource, a message containing its
                // first 25 characters passes.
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

        // Blocking this user closes the screen at once; the success toast is posted 200 ms later
        // through the bus.
        BlockUser::class.java.toObservable()
            .subscribe {
                if (it.user == userId) {
                    Handler().postDelayed({ ShowSuccessToast(R.string.success.string).post() }, 200)
                    finish()
                }
            }
            .addTo(disposables)

        // A successful super like for this user closes the profile.
        SuperLikeSuccess::class.java.toObservable()
            .filter { it.userId == userId }
            .subscribe { finish() }
            .addTo(disposables)
    }

    /**
     * Sets up layout insets, the buttons for own versus other profiles, the comment input and the
     * bottom bars.
     */
    override fun initView(savedInstanceState: Bundle?) {

        androidKeyboard.attach(this)

        super.initView(savedInstanceState)

        FirebaseAnalytics.getInstance(appContext()).logEvent(viewProfile, null)

        // The status bar is made translucent, so topLayout is padded by its height and both bottom
        // bars by the navigation bar height.
        StatusBarUtil.setTranslucentForCoordinatorLayout(this,0)


        find<LinearLayout>(ViewIds.topLayout).setPadding(0, statusBarHeight(), 0, 0)


        (find<LinearLayout>(ViewIds.bottomBar)).apply {
            setPadding(paddingLeft, paddingTop, paddingRight, navigationBarHeight(this@UserProfileActivity))
        }

        (find<LinearLayout>(ViewIds.tapitBottomBar)).apply {
            setPadding(paddingLeft, paddingTop, paddingRight, navigationBarHeight(this@UserProfileActivity))
        }

        // Own profile: the button edits the profile and messaging is hidden. The list's bottom
        // padding is 60 dp plus half the navigation bar; example at density 3 with a 144 px bar:
        // 180 + 72 = 252 px.
        if (UserService.getUser()?.user_id == userId) {
            find<ImageView>(ViewIds.editBtn).setImageResource(R.mipmap.btn_profile_edit)
            find<ImageView>(ViewIds.sugar).visibility = View.GONE
            find<ImageView>(ViewIds.message).visibility = View.GONE

            find<ImageView>(ViewIds.editBtn).setOnClickListener {
                if (::model.isInitialized) {
                    EditProfileActivity.openEditProfile(this@UserProfileActivity)
                        .subscribe()
                        .addTo(disposables)
                }
            }
            recyclerView.apply {
                setPadding(paddingLeft, paddingTop, paddingRight, toPx(60).toInt() + navigationBarHeight(this@UserProfileActivity) / 2)
            }
        } else {
            recyclerView.apply {
                // Other users' profiles reserve 106 dp plus half the navigation bar at the bottom
                // of the list.
                setPadding(paddingLeft, paddingTop, paddingRight, toPx(106).toInt() + navigationBarHeight(this@UserProfileActivity) / 2)
            }
            // The animation fragment is only attached here, so ProfileShowAnim has a visible
            // target only on other users' profiles.
            supportFragmentManager.beginTransaction()
                .replace(R.id.animLayout, animFragment)
                .commit()
            find<ImageView>(ViewIds.editBtn).setImageResource(R.mipmap.btn_profile_more)
            find<ImageView>(ViewIds.sugar).visibility = View.VISIBLE
            find<ImageView>(ViewIds.message).visibility = View.VISIBLE
            find<ImageView>(ViewIds.editBtn).setOnClickListener {
                if (::model.isInitialized) {
                    // The more menu only opens once the profile has loaded, since the block dialog
                    // title reads model.first.realname.
                    MaterialDialog(this@UserProfileActivity).show {
                        listItems(R.array.profile_more_arr) { _, index, _ ->
                            // Second entry reports the user, the other one asks to block them
                            if (index == 1) {
                                ReportActivity.start(
                                    this@UserProfileActivity,
                                    "user",
                                    userId
                                )
                            } else {
                                MaterialDialog(this@UserProfileActivity).show {
                                    title(
                                        text = String.format(
                                            getString(R.string.block_user),
                                            model.first.realname
                                        )
                                    )
                                    message(
                                        text = getString(R.string.block_user_content_1) +
                                                getString(R.string.block_user_content_2)
                                    )
                                    positiveButton(R.string.yes) {
                                        // The block request's result is not handled here; closing
                                        // the screen happens only through the BlockUser event.
                                        BlockUserRequest(userId).request().subscribe()
                                            .addTo(disposables)
                                    }
                                    negativeButton(R.string.cancel)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs after the buttons are configured, and only ever hides the edit button.
        initSudy()

        find<ImageView>(ViewIds.backBtn).setOnClickListener { onBackPressed() }

        // Send does nothing unless a moment target is set and the text is non-empty; toUserId is
        // empty when commenting on the moment itself. The button starts hidden.
        findViewById<ImageView>(ViewIds.send)?.apply {
            setOnClickListener {
                val moments = momentsModel
                val comment = commentModel
                val content = this@UserProfileActivity.findViewById<EditText>(ViewIds.edit)?.text.toString()
                if (moments != null && content.isNotEmpty()) {
                    MomentsHelper.comment(
                        this@UserProfileActivity,
                        momentsId = moments.id,
                        momentsUserId = moments.userId,
                        toUserId = comment?.userId ?: "",
                        content = content,
                        route = PayRoute.ProfileMomentsComment
                    )
                }
            }
        }?.visibility = View.GONE

        findViewById<EditText>(ViewIds.edit)?.apply {
            // Shows the send button only while the input has text; s is assumed non-null.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    this@UserProfileActivity.findViewById<ImageView>(ViewIds.send)?.apply {
                        visibility = if (s!!.isNotEmpty()) View.VISIBLE else View.GONE
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?, start: Int,
                    count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?, start: Int,
                    before: Int, count: Int
                ) {
                }
            })
        }

        // Any change in scroll state hides the keyboard, which in turn fires the keyboard-closed
        // reset in initKeyboard.
        recyclerView
            .scrollStateChanges()
            .subscribe {
                hideKeyboard()
            }
            .addTo(disposables)

        // From the Tapit flow, like and dislike post an event and close the screen; super like
        // opens SendSuperLikeActivity, and the SuperLikeSuccess handler closes this screen later.
        if (fromTapit) {
            find<LinearLayout>(ViewIds.bottomBar).visibility = View.GONE
            find<LinearLayout>(ViewIds.tapitBottomBar).visibility = View.VISIBLE
            find<ImageView>(ViewIds.dislike).apply {
                setOnClickListener {
                    if (::model.isInitialized) {
                        ProfileDisLike(userId = userId).post()
                        finish()
                    }
                }
            }
            find<ImageView>(ViewIds.like).apply {
                setOnClickListener {
                    if (::model.isInitialized) {
                        ProfileLike(userId = userId).post()
                        finish()
                    }
                }
            }
            find<ImageView>(ViewIds.superLike).apply {
                setOnClickListener {
                    if (::model.isInitialized) {
                        SendSuperLikeActivity.startActivity(
                            this@UserProfileActivity,
                            userId = userId,
                            avatar = model.first.avatar,
                            sex = model.first.sex
                        )
                    }
                }
            }
        } else {
            find<LinearLayout>(ViewIds.bottomBar).visibility = View.VISIBLE
            find<LinearLayout>(ViewIds.tapitBottomBar).visibility = View.GONE
        }
    }

    /**
     * Stops voice playback and detaches the keyboard helper before the base teardown.
     */
    override fun onDestroy() {
        VoicePlayerManager.stop()
        androidKeyboard.detach()
        super.onDestroy()
    }

    /**
     * Stops any playing profile voice clip when the screen leaves the foreground.
     */
    override fun onPause() {
        VoicePlayerManager.stop()
        super.onPause()
    }

    /**
     * The profile's own rows in screen order; the companion rows only while companions are open
     * and the profile offers them, one row per answered self question.
     */
    private fun initProfileViewModel(): Observable<RecyclerItemViewModel<out IModel>> {
        val (user, detail) = model
        // Companion rows appear only when companion_is_close is "0".
        val companions = parameters.companion_is_close == "0"
        val rows = mutableListOf<RecyclerItemViewModel<out IModel>>(ProfileViewModel(user, detail), ProfileUsernameViewModel(user, detail), ProfileVoiceViewModel(detail))
        if (companions && detail.companion_language?.isNotEmpty() == true) rows.add(ServiceLanguagesViewModel(detail))
        // Rows whose model value is empty are dropped, so an empty about, sign, info or join date
        // section shows no row.
        rows.addAll(listOf(ProfileAboutModel(user, detail), ProfileSignViewModel(user), ProfileNormalInfoViewModel(detail), ProfileJoinDateViewModel(detail)).filter { it.currentModel().value.isNotEmpty() })
        // question_id is parsed and used as an index into questions_arr. Example: id "2" takes the
        // third entry; a non-numeric or out-of-range id throws.
        rows.addAll(detail.self_questions.map { ProfileQuestionViewModel(QuestionAnswer(R.array.questions_arr.stringArray[it.question_id.toInt()], it.answer)) })
        // Location and the two sugar rows are always added last, with no filtering.
        rows.addAll(listOf(ItemProfileLocationViewModel(user), ProfileSugarViewModel(user, detail), ProfileSugarSendViewModel(user, detail)))
        return Observable.fromIterable(rows)
    }

    /** The Sudy service account's profile has no edit/more menu. */
    private fun initSudy() {
        if (ChatTargetChecker.isSpecialUser(userId)) find<ImageView>(ViewIds.editBtn).visibility = View.GONE
    }

    /**
     * Each ProfileData is checked for profile, then moments, and only the first non-null one is
     * used. An item with neither produces no view models.
     */
    override fun createItemViewModel(position: Int, model: ProfileData): Observable<RecyclerItemViewModel<out IModel>> {

        // A profile item also stores model and sexFilter as a side effect, which enables every
        // handler guarded by ::model.isInitialized.
        val profile = model.profile
        val moments = model.moments

        return if (profile != null) {
            // Resetting here makes the moments header appear again after a reload brings the
            // profile back.
            addTitle = false
            this.model = profile
            this.sexFilter = this.model.first.sex_filter

            initProfileViewModel()
        } else if (moments != null) {
            // The first moments item is preceded by the header. Example: profile, m1, m2 gives
            // profile rows, header, m1, m2, with no second header.
            Observable.concat(
                if (!addTitle) ProfileMomentsViewModel().just().doOnNext {
                    addTitle = true
                } else Observable.empty(),
                moments.toItemViewModel().just()
            )
        } else Observable.empty()
    }

    override fun handleTouchEvent(ev: MotionEvent) {
    }

    fun isLoadMoreEnabled(): Boolean = false

    /**
     * Empty on purpose, so base-class no-data and error displays do nothing; showErrorByCode calls
     * the super version directly when it needs one.
     */
    override fun showNoDataLayout(root: View) {
    }

    override fun showErrorLayout(root: View) {
    }

    override fun initNoDataLayout(it: ListState) = Unit

    /**
     * The is-checks run top to bottom, so a subclass matches the first listed type it extends.
     * ProfileViewModel reads model here, which is safe because that row only exists after model is
     * set. A verify_type of "daddy_income" gives INCOME, anything else BEAUTY. Unmatched view
     * models fall through to ItemProfileUsernameView.
     */
    override fun createItemView(viewModel: RecyclerItemViewModel<*>): IView<*, *> = when {
        viewModel is ProfileViewModel -> ItemProfileAvatarView(
                if (model.first.verify_type == "daddy_income") VerifyType.INCOME
                else VerifyType.BEAUTY, fromTapit
        )
        viewModel is ProfileVoiceViewModel -> ItemProfileVoiceView()
        viewModel is ProfileSignViewModel -> ProfileSignItemView()
        viewModel is ProfileNormalInfoViewModel -> ItemProfileNormalInfoView()
        viewModel is ItemProfileLocationViewModel -> ItemProfileLocationView()
        viewModel is ProfileInfoViewModel -> ItemProfileInfoView()
        viewModel is ProfileMomentsViewModel -> ItemProfileMomentsView()
        viewModel is ProfileSugarSendViewModel -> ProfileSendSugarItem()
        viewModel is ProfileSugarViewModel -> ProfileSugarItem()
        viewModel is ProfileJoinDateViewModel -> ItemProfileJoinDateView()
        viewModel is ItemMomentsViewModel -> ItemMomentsItemView(this, false, true)
        viewModel is ProfileQuestionViewModel -> ProfileQuestionItem()
        viewModel is ServiceLanguagesViewModel -> ServiceLanguagesViewBinder()
        else -> {
            ItemProfileUsernameView()
        }
    }


}

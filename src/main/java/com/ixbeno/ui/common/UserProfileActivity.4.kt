package com.ixbeno.ui.common

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.adgvcxz.IModel
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.google.firebase.analytics.FirebaseAnalytics
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.navigationBarHeight
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.statusBarHeight
import com.torririx.base.util.ex.toPx
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.content.other.ProfileData
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.items.moments.ItemMomentsModel
import com.ixbeno.items.moments.viewModel
import com.ixbeno.items.profile.ItemProfileMomentsTitleViewModel
import com.ixbeno.items.profile.ItemProfileStoryTitleViewModel
import com.ixbeno.items.profile.ItemProfileStoryViewModel
import com.ixbeno.network.request.BlockUserRequest
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.ui.me.EditProfileActivity
import com.ixbeno.ui.superlike.SendSuperLikeActivity
import com.ixbeno.utils.MomentsHelper
import com.ixbeno.utils.ProfileDisLike
import com.ixbeno.utils.ProfileLike
import com.ixbeno.utils.SoftKeyboardHelper
import com.ixbeno.utils.VoicePlayerManager
import com.ixbeno.utils.viewProfile
import com.ixbeno.utils.ex.appContext
import com.ixbeno.utils.ex.hideKeyboard
import com.ixbeno.utils.pay.PayRoute
import io.reactivex.Observable
import kotlin.Pair
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import com.jakewharton.rxbinding3.recyclerview.scrollStateChanges
import thirdparty.statusbar.util.StatusBarUtil

class UserProfileActivity : BaseRequestListActivity<ProfileData>() {

    /**
     * Set only when the profile item passes through transform. Every click handler checks
     * isInitialized first, so taps made before the profile has loaded do nothing.
     */
    lateinit var model: Pair<UserProfile, UserDetail>

    private var addTitle = false

    private val animFragment by lazy {
        AnimFragment()
    }

    private var momentsModel: ItemMomentsModel? = null

    private var androidKeyboard = SoftKeyboardHelper()

    override fun initView(savedInstanceState: Bundle?) {

        androidKeyboard.init(this)

        super.initView(savedInstanceState)

        FirebaseAnalytics.getInstance(appContext).logEvent(viewProfile, null)

        // The status bar is made translucent, so content draws under it. The top layout is padded
        // by the status bar height below to compensate.
        StatusBarUtil.setTranslucentForCoordinatorLayout(this,0)


        find<LinearLayout>(ViewIds.topLayout).setPadding(0, statusBarHeight, 0, 0)


        (find<LinearLayout>(ViewIds.bottomBar)).apply {
            // Both bottom bars are padded by the navigation bar height so their buttons stay above
            // it.
            setPadding(paddingLeft, paddingTop, paddingRight, navigationBarHeight(this@UserProfileActivity))
        }

        (find<LinearLayout>(ViewIds.tapitBottomBar)).apply {
            setPadding(paddingLeft, paddingTop, paddingRight, navigationBarHeight(this@UserProfileActivity))
        }

        // On your own profile the button opens the editor, and sugar and message are hidden. On
        // any other profile it opens the report/block menu.
        if (UserService.getUser()?.user_id == userId) {
            find<ImageView>(ViewIds.editBtn).setImageResource(R.mipmap.btn_profile_edit)
            find<ImageView>(ViewIds.sugar).visibility = View.GONE
            find<ImageView>(ViewIds.message).visibility = View.GONE

            find<ImageView>(ViewIds.editBtn).setOnClickListener {
                if (::model.isInitialized) {
                    EditProfileActivity.starter.openEditProfile(this@UserProfileActivity)
                        .subscribe()
                        .addTo(disposables)
                }
            }
            recyclerView.apply {
                // The list's bottom padding is 60dp plus half the navigation bar height. For
                // example, a 96px bar adds 48px.
                setPadding(paddingLeft, paddingTop, paddingRight, toPx(60).toInt() + navigationBarHeight(this@UserProfileActivity) / 2)
            }
        } else {
            recyclerView.apply {
                // Other users' profiles reserve 106dp instead of 60dp, plus the same half
                // navigation bar height.
                setPadding(paddingLeft, paddingTop, paddingRight, toPx(106).toInt() + navigationBarHeight(this@UserProfileActivity) / 2)
            }
            // The animation fragment is attached only when viewing another user.
            supportFragmentManager.beginTransaction()
                .replace(R.id.animLayout, animFragment)
                .commit()
            find<ImageView>(ViewIds.editBtn).setImageResource(R.mipmap.btn_profile_more)
            find<ImageView>(ViewIds.sugar).visibility = View.VISIBLE
            find<ImageView>(ViewIds.message).visibility = View.VISIBLE
            find<ImageView>(ViewIds.editBtn).setOnClickListener {
                if (::model.isInitialized) {
                    MaterialDialog(this@UserProfileActivity).show {
                        listItems(R.array.profile_more_arr) { _, index, _ ->
                            // Second entry reports the user, the other one asks to block them
                            if (index == 1) {
                                ReportActivity.start(
                                    this@UserProfileActivity,
                                    ReportActivity.REPORT_USER,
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

        initSudy()

        find<ImageView>(ViewIds.backBtn).setOnClickListener { onBackPressed() }

        // The send button starts hidden. The text watcher shows it once the edit field has text.
        findViewById<ImageView>(ViewIds.send)?.apply {
            setOnClickListener {
                val moments = momentsModel
                val comment = commentModel
                val content = this@UserProfileActivity.findViewById<EditText>(ViewIds.edit)?.text.toString()
                // A comment is sent only when a moment is selected and the text is non-empty. With
                // no comment targeted, commentedUserId is an empty string.
                if (moments != null && content.isNotEmpty()) {
                    MomentsHelper.comment(
                        this@UserProfileActivity,
                        postId = moments.id,
                        toUserId = moments.userId,
                        commentedUserId = comment?.userId ?: "",
                        content = content,
                        from = PayRoute.ProfileMomentsComment
                    )
                }
            }
        }?.visibility = View.GONE

        findViewById<EditText>(ViewIds.edit)?.apply {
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

        recyclerView
            .scrollStateChanges()
            .subscribe {
                // Every scroll-state change hides the soft keyboard.
                hideKeyboard()
            }
            .addTo(disposables)

        // In the tapit layout the regular bottom bar is swapped for dislike, like and super-like
        // buttons.
        if (fromTapit) {
            find<LinearLayout>(ViewIds.bottomBar).visibility = View.GONE
            find<LinearLayout>(ViewIds.tapitBottomBar).visibility = View.VISIBLE
            find<ImageView>(ViewIds.dislike).apply {
                setOnClickListener {
                    if (::model.isInitialized) {
                        // The event is posted before the screen closes, and only once the profile
                        // has loaded.
                        post(ProfileDisLike(userId = userId))
                        finish()
                    }
                }
            }
            find<ImageView>(ViewIds.like).apply {
                setOnClickListener {
                    if (::model.isInitialized) {
                        post(ProfileLike(userId = userId))
                        finish()
                    }
                }
            }
            find<ImageView>(ViewIds.superLike).apply {
                setOnClickListener {
                    if (::model.isInitialized) {
                        SendSuperLikeActivity.starter.start(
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

    override fun onDestroy() {
        // Playback is stopped on both pause and destroy, so audio does not continue after the
        // screen leaves the foreground.
        VoicePlayerManager.stop()
        // Paired with the init call at the start of initView.
        androidKeyboard.detach()
        super.onDestroy()
    }

    override fun onPause() {
        VoicePlayerManager.stop()
        super.onPause()
    }

    private var blockMessage = false

    private var filter: String? = null

    /**
     * Each ProfileData is checked for profile, then stories, then moments, and only the first
     * non-null one is used. An item with none of them produces no view models.
     */
    override fun transform(position: Int, model: ProfileData): Observable<RecyclerItemViewModel<out IModel>> {

        val profile = model.profile
        val stories = model.stories
        val moments = model.moments

        return if (profile != null) {
            // A new profile item clears the flag, so a reloaded list gets its moments title again.
            addTitle = false
            this.model = profile
            this.filter = this.model.first.sex_filter

            initProfileViewModel()
        } else if (stories != null) {
            // An empty stories list emits neither the title nor the story row.
            Observable.concat(
                if (stories.isNotEmpty()) ItemProfileStoryTitleViewModel().just() else Observable.empty(),
                if (stories.isNotEmpty()) ItemProfileStoryViewModel(stories).just() else Observable.empty()
            )
        } else if (moments != null) {
            // Reads this.model.second, so the profile item must be transformed before any moments
            // item. Otherwise the lateinit access throws UninitializedPropertyAccessException.
            Observable.concat(
                if (!addTitle) ItemProfileMomentsTitleViewModel(this.model.second).just().doOnNext {
                    addTitle = true
                } else Observable.empty(),
                moments.viewModel.just()
            )
        } else Observable.empty()
    }

    companion object Launcher {
        /**
         * data1 defaults to false when callers omit it.
         */
        fun start(context: Context, userId: String, data1: Boolean = false) {
            context.startActivity<UserProfileActivity>(
                "data" to userId,
                "data1" to data1
            )
        }
    }
}

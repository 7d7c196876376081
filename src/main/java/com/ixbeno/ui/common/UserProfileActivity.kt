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
import com.ixbeno.dialog.dialogP
import com.ixbeno.items.moments.ItemMomentsCommentModel
import com.ixbeno.items.moments.ItemMomentsModel
import com.ixbeno.items.profile.ProfileViewModel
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

class UserProfileActivity : BaseRequestListActivity<ProfileData>() {

    companion object Launcher {
        fun start(context: Context, userId : String , fromTapit : Boolean  = false ) {
            // Extra keys must match the ones read back by userId and fromTapit.
            context.startActivity<UserProfileActivity>("data" to userId , "data1" to fromTapit )
        }
    }

    private var blockMessage = false
    private var momentsModel: ItemMomentsModel? = null
    private var commentModel: ItemMomentsCommentModel? = null
    private var sexFilter : String? = null
    lateinit var profilePair: Pair<UserProfile, UserDetail>
    private var profileChanged = false
    /**
     * A missing extra becomes an empty id rather than null.
     */
    private val userId by lazy { intent.getStringExtra("data")?:"" }
    private val fromTapit by lazy { intent.getBooleanExtra("data1", false) }

    override val layoutResId: Int = R.layout.activity_profile

    private val request: UserProfileRequest by lazy {
        UserProfileRequest(userId)
    }

    private val animFragment by lazy {
       AnimFragment()
    }


    private var androidKeyboard = SoftKeyboardHelper()

    private val itemProfileAvatarViewModel by lazy {
        ProfileViewModel(profilePair.first,profilePair.second )
    }

    /**
     * When messages are blocked, the action is replaced by a dialog whose subscription is disposed
     * with the activity.
     */
    private fun runIfNotBlocked(runnable : () -> Unit) {
         if (!blockMessage) {
            runnable()
        } else {

            dialogP(
                R.string.cannot_proceed,
                R.string.this_user_blocked_receiving_messages.string
            ).subscribe().addTo(disposables)

        }
    }

    /**
     * Null or unknown codes fall back to the generic error layout; each known code picks its own
     * text and image.
     */
    private fun showErrorByCode(errCode : String?) {
        if (errCode != null) {
            when (errCode) {

                "50049"     -> {
                    // This code only swaps the image and keeps the layout's existing no-data text.
                    showNoDataState()
                    findViewById<ImageView>(ViewIds.noDataImage).setImageResource(R.mipmap.ic_profile_no_data)
                }
                "50053" -> {
                    showNoDataState()
                    findViewById<TextView>(ViewIds.noDataText).setText(R.string.profile_other_block_me)
                    findViewById<ImageView>(ViewIds.noDataImage).setImageResource(R.mipmap.ic_profile_block)
                }
                "50058" -> {
                    showNoDataState()
                    findViewById<TextView>(ViewIds.noDataText).setText(R.string.profile_me_block_other)
                    findViewById<ImageView>(ViewIds.noDataImage).setImageResource(R.mipmap.ic_profile_block)
                }
                "50084"             -> {
                    showNoDataState()
                    findViewById<TextView>(ViewIds.noDataText).setText(R.string.this_account_is_deleted)
                    findViewById<ImageView>(ViewIds.noDataImage).setImageResource(R.mipmap.ic_profile_no_data)
                }
                "50081"          -> {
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
     * Branch order matters: the permission check runs first, then the sex filter ("3" blocks male
     * viewers, "2" blocks female viewers), and function runs only when no branch matches.
     */
    private fun checkPermission(permission: MessagePermission,diamond_pay_video:Int, function: () -> Unit) {

        when {
            // Short-circuit keeps itemProfileAvatarViewModel from being read when the viewer is
            // not certified; once read, profilePair must already be set or the lateinit access
            // throws.
            permission.canProceed() == false && (!UserService.isCertified() || itemProfileAvatarViewModel.profileModel.isVerified() == false) -> {
                i.a.a.a("permission  ${permission}")
                permission.handle(this,diamond_pay_video, userId,disposables)
            }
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

    private fun showNoDataState() {
        recyclerView.visibility = View.GONE
        findViewById<ImageView>(ViewIds.message).visibility = View.GONE
        findViewById<ImageView>(ViewIds.sugar).visibility = View.GONE
        findViewById<ImageView>(ViewIds.editBtn).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.noDataLayout).visibility = View.VISIBLE
        // Cancelling the request stops further loads from refilling the hidden list.
        request.cancel()
    }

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
                findViewById<LinearLayout>(ViewIds.editLayout).visibility = if (isOpen) View.VISIBLE else View.GONE
                // The sugar and message buttons stay hidden while typing and on the viewer's own
                // profile; with no logged-in user the ids never match, so they show.
                findViewById<ImageView>(ViewIds.sugar).visibility = if (!isOpen && userId != UserService.getUser()?.user_id) View.VISIBLE else View.GONE
                findViewById<ImageView>(ViewIds.message).visibility = if (!isOpen && userId != UserService.getUser()?.user_id) View.VISIBLE else View.GONE
            }
        })
        // This subscription has no observeOn, so it runs on whatever thread posts the event;
        // isResume drops events while this screen is not in front.
        ClickItemMomentsModelComment::class.java.toObservable()
            .filter { isResume }
            .subscribe {
                // The cast throws if the list uses any other layout manager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                momentsModel = it.moment
                commentModel = null
                findViewById<LinearLayout>(ViewIds.editLayout).visibility = View.VISIBLE
                showKeyboard(findViewById<EditText>(ViewIds.edit))
                findViewById<EditText>(ViewIds.edit)?.setHint(R.string.tap_a_comment.string)

                // Scroll so the tapped moment sits just above the comment input
                Handler().postDelayed({
                    layoutManager.scrollToPositionWithOffset(
                        it.position,
                        -(56 * resources.displayMetrics.density).toInt() - it.anchor.bottom + recyclerView.height
                    )
                }, 400)
            }.addTo(disposables)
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
                // Replying to a comment shows the author's name as the hint instead of the default
                // prompt.
                findViewById<EditText>(ViewIds.edit)?.setHint("@" + it.comment.username)
                // Scrolling is deferred 400 ms after the keyboard is requested.
                Handler().postDelayed({
                    layoutManager.scrollToPositionWithOffset(
                        it.position,
                        -(56 * resources.displayMetrics.density).toInt() - it.top + recyclerView.height
                    )
                }, 400 )
            }.addTo(disposables)

    }


}

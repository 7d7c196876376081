package com.ixbeno.ui.common

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.adgvcxz.recyclerviewmodel.IView as RecyclerViewItemBinder
import com.adgvcxz.recyclerviewmodel.RecyclerViewModel
import com.ixbeno.content.other.ProfileData
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.items.moments.ItemMomentsItemView
import com.ixbeno.items.moments.ItemMomentsViewModel
import com.ixbeno.items.profile.ItemProfileAvatarView
import com.ixbeno.items.profile.ItemProfileBaseInfoView
import com.ixbeno.items.profile.ItemProfileBaseInfoViewModel
import com.ixbeno.items.profile.ItemProfileInfoView
import com.ixbeno.items.profile.ItemProfileJoinDateView
import com.ixbeno.items.profile.ItemProfileLocationView
import com.ixbeno.items.profile.ItemProfileLocationViewModel
import com.ixbeno.items.profile.ItemProfileMomentsView
import com.ixbeno.items.profile.ItemProfileNormalInfoView
import com.ixbeno.items.profile.ItemProfileScrollServiceView
import com.ixbeno.items.profile.ItemProfileStoryView
import com.ixbeno.items.profile.ItemProfileUsernameView
import com.ixbeno.items.profile.ItemProfileVoiceView
import com.ixbeno.items.profile.ServiceLanguagesViewBinder
import com.ixbeno.items.profile.ServiceLanguagesViewModel
import com.ixbeno.items.profile.ProfileStoryViewModel
import com.ixbeno.items.profile.ProfileSignItemView
import com.ixbeno.items.profile.ProfileSignViewModel
import com.ixbeno.items.profile.ProfileVoiceViewModel
import com.ixbeno.items.profile.ProfileNormalInfoViewModel
import com.ixbeno.items.profile.ProfileQuestionItem
import com.ixbeno.items.profile.ProfileQuestionViewModel
import com.ixbeno.items.profile.ProfileSugarItem
import com.ixbeno.items.profile.ProfileSugarViewModel
import com.ixbeno.items.profile.ProfileViewModel
import com.ixbeno.items.profile.ProfileInfoViewModel
import com.ixbeno.items.profile.ProfileMomentsViewModel
import com.ixbeno.items.profile.ProfileSugarSendViewModel
import com.ixbeno.items.profile.ProfileSendSugarItem
import com.ixbeno.items.profile.ProfileJoinDateViewModel
import com.ixbeno.items.profile.ProfileServiceViewModel
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.ui.base.ListState
import com.ixbeno.utils.enums.VerifyType

import kotlin.Lazy
import kotlin.Pair

import org.jetbrains.anko.startActivity

// Picks the item view for each profile view model, and holds the launcher
// that opens this screen with a user id.
class UserProfileActivity : BaseRequestListActivity<ProfileData>() {

    private val avatarLazy: Lazy<*>

    private val dataLazy: Lazy<*>

    private var sexFilter: String? = null

    override fun onDispatchTouchEvent(ev: MotionEvent) {
    }

    /**
     * Returns false so the list does not ask for further pages.
     */
    override fun isLoadMoreEnabled(): Boolean = false

    override fun showNoDataLayout(root: View) {
    }

    override fun showErrorLayout(root: View) {
    }

    override fun onItemEvent(it: ListState) = Unit

    /**
     * Branches are checked top to bottom and the first match wins, so a view model type that
     * extends another listed type must appear above it.
     */
    override fun createItemView(viewModel: RecyclerViewModel<*>): RecyclerViewItemBinder<*, *> = when {
        // Only a verify_type of exactly "daddy_income" gives the INCOME badge; any other value
        // falls back to BEAUTY.
        viewModel is ProfileViewModel -> ItemProfileAvatarView(
                if (model.first.verify_type == "daddy_income") VerifyType.INCOME
                else VerifyType.BEAUTY, isFromTapit()
        )
        viewModel is ProfileVoiceViewModel -> ItemProfileVoiceView()
        viewModel is ItemProfileBaseInfoViewModel -> ItemProfileBaseInfoView()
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
        viewModel is ProfileStoryViewModel -> ItemProfileStoryView()
        viewModel is ProfileServiceViewModel -> ItemProfileScrollServiceView()
        viewModel is ServiceLanguagesViewModel -> ServiceLanguagesViewBinder()
        else -> {
            ItemProfileUsernameView()
        }
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var profilePair: Pair<UserProfile, UserDetail>

    companion object Launcher {

        // isFromTapit defaults to false, so callers that leave it out open the screen in its
        // normal mode.
        fun start(context: Context, userId: String, isFromTapit: Boolean = false) {
            // The extras are keyed "data" for the user id and "data1" for the isFromTapit flag,
            // and the reading side must use the same keys.
            context.startActivity<UserProfileActivity>("data" to userId, "data1" to isFromTapit)
        }
    }
}

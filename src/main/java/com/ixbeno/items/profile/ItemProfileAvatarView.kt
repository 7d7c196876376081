/*
 * Binds a profile row whose ViewPager shows photos, secret pages, a video and verify pages, along
 * with follow and premium controls. bind connects ProfileViewModel fields to the listener classes.
 * The images listener builds a ProfilePagerAdapter: its setData inflates one layout per (type,
 * value) entry, and its instantiateItem fills each page from the adapter's model and the signed-in
 * user in UserService. Locked secret pages and the video call requestSecret, which posts a profile
 * event, sends a ViewSecretRequest or opens a pay or upgrade dialog. currentPage is shared state:
 * the pager listener writes it and the images listener reads it back to restore the page.
 */
package com.ixbeno.items.profile

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.afollestad.materialdialogs.MaterialDialog
import com.jakewharton.rxbinding3.view.clicks
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.leftMargin
import com.torririx.base.util.ex.toEventBind
import com.torririx.base.util.ex.toBind
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.dialog.showSugar50Dialog
import com.ixbeno.network.request.secret.ViewSecretRequest
import com.ixbeno.ui.common.VideoPlayActivity
import com.ixbeno.utils.ToggleFollowEvent
import com.ixbeno.utils.InviteUserToVerify
import com.ixbeno.utils.Translator
import com.ixbeno.utils.UserProfileEvent
import com.ixbeno.utils.enums.VerifyType
import com.ixbeno.utils.ex.GlideBuilder
import com.ixbeno.utils.ex.updateMargin
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * verifyType picks the icon and texts for type 4 verify pages. When fromTapit is true,
 * ProfileFollowTextListener hides the follow button.
 */
class ItemProfileAvatarView(private val verifyType: VerifyType, internal val fromTapit: Boolean) : IDefaultView<ProfileViewModel> {

    private val layoutRes = R.layout.item_square_pager
    /**
     * Index of the last selected pager page. There is one value per ItemProfileAvatarView, so
     * every row bound by it writes the same field. ProfilePagesListener clamps it to the new page
     * count and scrolls back to it after the adapter is replaced.
     */
    internal var currentPage = 0

    override val layoutId get() = layoutRes

    override fun initView(view: View, parent: ViewGroup): ItemViewHolder {
        (view.findViewById(ViewIds.viewPager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Only the selection is tracked; the scroll callbacks stay empty.
            override fun onPageSelected(index: Int) {
                currentPage = index
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

        })
        return super.initView(view, parent)
    }

    /**
     * Each add pairs a ProfileViewModel field with the listener that redraws that part of
     * itemView. All subscriptions are collected in viewHolder.disposables.
     */
    override fun bind(viewHolder: ItemViewHolder, viewModel: ProfileViewModel, position: Int) {
        val itemView = viewHolder.itemView
        viewModel.toBind(viewHolder.disposables) {
            add({ images }, ProfilePagesListener(itemView, this@ItemProfileAvatarView, viewModel))
            add({ userId }, ProfileFollowTextListener(itemView, this@ItemProfileAvatarView))
            add({ premium }, ProfilePremiumListener(itemView))
            add({ isFollow }, ProfileFollowBackgroundListener(itemView))
        }
        // Follow button clicks become ToggleFollowEvent actions for the view model. The button's
        // look comes back through the isFollow listener above.
        viewModel.toEventBind(viewHolder.disposables) {
            add(
                    { clicks() },
                    (itemView.findViewById(ViewIds.follow) as Button)
            ) { ToggleFollowEvent }
        }
    }

    /**
     * data holds (type, value) pairs. Type 0 is a plain image, 1 and 2 are secret pages, 3 is a
     * video and 4 and 5 are verify pages. value is loaded as an image, except for INCOME verify
     * pages, where it is looked up in Translator.incomes.
     */
    inner class ProfilePagerAdapter(private var data: List<Pair<Int, String>>, visible: Boolean, val context: Context) : PagerAdapter() {

        /**
         * Inflated pages in the same order as data, rebuilt by setData. instantiateItem reuses the
         * view at the same index instead of inflating, and destroyItem only detaches it, so a page
         * keeps its state between visits. views[i] matches data[i] only while every type is 0 to
         * 5, because setData inflates nothing for other types.
         */
        private val views = mutableListOf<View>()
        /**
         * Read by instantiateItem and by the click handlers it installs, so it has to be assigned
         * before the pager builds any page.
         */
        lateinit var model: ProfileAvatarModel

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return data.size
        }

        /**
         * Pages built from the previous views are rebuilt after each notifyDataSetChanged.
         */
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, i: Int): Any {
            val page = views[i]
            val (type, value) = data[i]
            // canView is true for a user whose isDaddy() returns false or who owns the profile.
            // Otherwise, for a locked model, it is true when the user is not VIP or when
            // secret_remaining_views is exactly "0". A null user fails both first checks.
            // noViewsLeft then means not viewable and unlocked; showDialog means not viewable and
            // locked. Example: a VIP isDaddy user viewing another locked profile with "3" views
            // left gets canView false, noViewsLeft false and showDialog true.
            var canView = false
            if (UserService.getUser()?.isDaddy() == false || UserService.getUser()?.user_id == model.userId) {
                canView = true
            } else if (!model.isUnlocked) {
                if (!UserService.isVip()) {
                    canView = true
                } else if (UserService.getState()?.secret_remaining_views == "0") {
                    canView = true
                }
            }
            val noViewsLeft = !canView && model.isUnlocked
            val showDialog = !canView && !noViewsLeft


            when (type) {
                // Type 0: the whole page is the ImageView, loaded from value with a placeholder.
                0 -> (page as ImageView).run {
                    GlideBuilder(this, value).also {
                        it.placeholder(R.mipmap.img_default_light_big)
                        it.load()
                    }
                }
                // Type 1: a blurred secret image with a free-viewing banner. When showDialog
                // holds, the banner shows the remaining count, or empty text if there is no state.
                1 -> {
                    // The banner sits 16 dp (converted to pixels) further in than the secret view
                    // layout; both are offset by leftMargin.
                    page.findViewById<LinearLayout>(ViewIds.freeViewingLayout).updateMargin(left = ResourceUtils.dpToPx(16).toInt() + leftMargin)
                    page.findViewById<LinearLayout>(ViewIds.item_profile_image_secret_view_layout).updateMargin(left = leftMargin)
                    page.findViewById<LinearLayout>(ViewIds.freeViewingLayout).visibility = View.VISIBLE
                    if (showDialog) {
                        page.findViewById<TextView>(ViewIds.freeViewNumber).visibility = View.VISIBLE
                        page.findViewById<TextView>(ViewIds.freeViewNumber).text = UserService.getState()?.secret_remaining_views
                                ?: ""
                        page.findViewById<TextView>(ViewIds.freeViewText).setText(R.string.person_left_for_free_viewing)
                    } else {
                        // Without showDialog the count stays in the layout as INVISIBLE and is
                        // reset to "0".
                        page.findViewById<TextView>(ViewIds.freeViewNumber).visibility = View.INVISIBLE
                        page.findViewById<TextView>(ViewIds.freeViewNumber).text = "0"
                        page.findViewById<TextView>(ViewIds.freeViewText).setText(R.string.private_videos_and_pics)
                    }
                    page.findViewById<ImageView>(ViewIds.freeViewingUnlock).visibility = View.GONE
                    page.findViewById<LinearLayout>(ViewIds.item_profile_image_secret_view_layout).visibility = View.VISIBLE

                    GlideBuilder(page.findViewById<ImageView>(ViewIds.profile_secret_image), value).also {
                        it.placeholder(R.mipmap.img_default_light_big)
                        it.blur()
                        it.load()
                    }

                    // While the model is locked and not the user's own, a tap asks for access
                    // through requestSecret with an empty video. Otherwise it posts
                    // UserProfileEvent for the profile.
                    page.findViewById<View>(R.id.item_profile_image_secret_view).setOnClickListener {
                        if (!model.isUnlocked && UserService.getUser()?.user_id != model.userId) {
                            Companion.requestSecret(page.context, model.userId, "")
                        } else {
                            EventBus.post(UserProfileEvent(model.userId))
                        }
                    }
                }
                // Type 2: an unblurred image with the secret view layout hidden. In the
                // noViewsLeft case the banner is swapped for the unlock icon.
                2 -> {
                    val root = page.findViewById<LinearLayout>(ViewIds.freeViewingLayout)
                    root.updateMargin(left = ResourceUtils.dpToPx(16).toInt() + leftMargin)
                    val imageView = page.findViewById<ImageView>(ViewIds.freeViewingUnlock)
                    imageView.updateMargin(left = ResourceUtils.dpToPx(16).toInt() + leftMargin)

                    if (noViewsLeft){
                        page.findViewById<LinearLayout>(ViewIds.freeViewingLayout).visibility = View.GONE
                        page.findViewById<ImageView>(ViewIds.freeViewingUnlock).visibility = View.VISIBLE
                    } else {
                        page.findViewById<LinearLayout>(ViewIds.freeViewingLayout).visibility = View.VISIBLE
                        page.findViewById<ImageView>(ViewIds.freeViewingUnlock).visibility = View.GONE
                        page.findViewById<TextView>(ViewIds.freeViewNumber).visibility = View.INVISIBLE
                        page.findViewById<TextView>(ViewIds.freeViewNumber).text = "0"
                        page.findViewById<TextView>(ViewIds.freeViewText).setText(R.string.private_videos_and_pics)
                    }

                    page.findViewById<LinearLayout>(ViewIds.item_profile_image_secret_view_layout).visibility = View.GONE

                    GlideBuilder(page.findViewById<ImageView>(ViewIds.profile_secret_image), value).also {
                        it.placeholder(R.mipmap.img_default_light_big)
                        it.load()
                    }
                }
                // Type 3: a video frame image. The banner shows the remaining count for showDialog
                // and the generic text for canView, and it turns INVISIBLE (keeping its space) for
                // noViewsLeft. Together these three cases cover every state, since showDialog and
                // noViewsLeft split the not-viewable case on isUnlocked.
                3 -> {
                    val root = page.findViewById<LinearLayout>(ViewIds.freeVideoLayout)
                    root.updateMargin(left = ResourceUtils.dpToPx(16).toInt() + leftMargin)

                    GlideBuilder((page.findViewById(ViewIds.video_frame_image)) as ImageView, value).also {
                        it.placeholder(R.mipmap.img_default_light_big)
                        it.load()
                    }

                    if (showDialog) {
                        page.findViewById<LinearLayout>(ViewIds.freeVideoLayout).visibility = View.VISIBLE
                        page.findViewById<TextView>(ViewIds.freeVideoNumber).visibility = View.VISIBLE
                        page.findViewById<TextView>(ViewIds.freeVideoNumber).text = UserService.getState()?.secret_remaining_views
                                ?: ""
                        page.findViewById<TextView>(ViewIds.freeVideoText).setText(R.string.person_left_for_free_viewing)
                    } else if (canView) {
                        page.findViewById<LinearLayout>(ViewIds.freeVideoLayout).visibility = View.VISIBLE
                        page.findViewById<TextView>(ViewIds.freeVideoNumber).visibility = View.INVISIBLE
                        page.findViewById<TextView>(ViewIds.freeVideoNumber).text = "0"
                        page.findViewById<TextView>(ViewIds.freeVideoText).setText(R.string.private_videos_and_pics)
                    } else if (noViewsLeft) {
                        page.findViewById<LinearLayout>(ViewIds.freeVideoLayout).visibility = View.INVISIBLE
                    }

                    // While the model is locked and not the user's own, play goes through
                    // requestSecret with the secret pay routes. Otherwise it starts model.video
                    // directly.
                    page.findViewById<ImageView>(ViewIds.video_play).setOnClickListener {
                        if (!model.isUnlocked && UserService.getUser()?.user_id != model.userId) {
                            Companion.requestSecret(page.context, model.userId, model.video, PayRoute.Secret, PayRoute.SecretCoin)
                        } else {
                            VideoPlayActivity.start(context, model.video, "")
                        }
                    }

                }
                // Type 4: a verify page whose content depends on the verifyType given to the outer
                // class.
                4 -> {
                    page.findViewById<LinearLayout>(ViewIds.inviteLayout).updateMargin(left = leftMargin)
                    page.findViewById<LinearLayout>(ViewIds.verifyLayout).updateMargin(left = ResourceUtils.dpToPx(16).toInt() + leftMargin)
                    when (verifyType) {
                        VerifyType.INCOME -> {
                            page.findViewById<ImageView>(ViewIds.verifyImage).setImageResource(R.mipmap.ic_profile_income_verify)
                            page.findViewById<TextView>(ViewIds.inviteText).setText(
                                    R.string.invite_income_none_info
                            )
                            page.findViewById<TextView>(ViewIds.verifyText).setText(R.string.income_verification)
                            val incomeResources = listOf(
                                    R.mipmap.ic_profile_income_verify_50k,
                                    R.mipmap.ic_profile_income_verify_100k,
                                    R.mipmap.ic_profile_income_verify_200k,
                                    R.mipmap.ic_profile_income_verify_350k,
                                    R.mipmap.ic_profile_income_verify_500k,
                                    R.mipmap.ic_profile_income_verify_1m
                            )
                            // indexOf gives the position of value in Translator.incomes, or -1
                            // when it is absent. Only positions 0 to 5 pick an icon: position 2
                            // picks the 200k image, and any other result leaves the avatar
                            // unchanged.
                            val elementIndex = Translator.incomes.indexOf(value)
                            if (elementIndex in 0 until incomeResources.size) {
                                page.findViewById<ImageView>(ViewIds.avatar).setImageResource(incomeResources[elementIndex])
                            }
                        }
                        VerifyType.BEAUTY -> {
                            page.findViewById<ImageView>(ViewIds.verifyImage).setImageResource(R.mipmap.ic_profile_beauty_verify)
                            page.findViewById<TextView>(ViewIds.inviteText).setText(R.string.invite_sugar_babies_upload_a_picture_like_the_sample_photo_to_get_beauty_verification)
                            page.findViewById<TextView>(ViewIds.verifyText).setText(R.string.beauty_verification)
                            GlideBuilder(page.findViewById<ImageView>(ViewIds.avatar), value).also {
                                it.placeholder(R.mipmap.img_default_light_big)
                                it.load()
                            }
                        }
                        // NONE sets the beauty texts but loads no avatar image.
                        VerifyType.NONE -> {
                            page.findViewById<ImageView>(ViewIds.verifyImage).setImageResource(R.mipmap.ic_profile_beauty_verify)
                            page.findViewById<TextView>(ViewIds.inviteText).setText(R.string.invite_sugar_babies_upload_a_picture_like_the_sample_photo_to_get_beauty_verification)
                            page.findViewById<TextView>(ViewIds.verifyText).setText(R.string.beauty_verification)
                        }
                        else -> {
                        }
                    }
                    // These lines run after the when, so every verifyType, including the empty
                    // else branch, ends with invite hidden and verify shown.
                    page.findViewById<LinearLayout>(ViewIds.inviteLayout).visibility = View.GONE
                    page.findViewById<LinearLayout>(ViewIds.verifyLayout).visibility = View.VISIBLE
                }
                // Type 5: both layouts are shown with a blurred avatar. The invite link posts
                // InviteUserToVerify through the shared EventClickListener.
                5 -> {
                    page.findViewById<LinearLayout>(ViewIds.inviteLayout).updateMargin(left = leftMargin)
                    page.findViewById<LinearLayout>(ViewIds.verifyLayout).updateMargin(left = ResourceUtils.dpToPx(16).toInt() + leftMargin)
                    page.findViewById<ImageView>(ViewIds.verifyImage).setImageResource(R.mipmap.ic_profile_beauty_verify)
                    page.findViewById<TextView>(ViewIds.inviteText).setText(R.string.invite_sugar_babies_upload_a_picture_like_the_sample_photo_to_get_beauty_verification)
                    page.findViewById<TextView>(ViewIds.verifyText).setText(R.string.beauty_verification)
                    page.findViewById<LinearLayout>(ViewIds.inviteLayout).visibility = View.VISIBLE
                    page.findViewById<LinearLayout>(ViewIds.verifyLayout).visibility = View.VISIBLE
                    GlideBuilder(page.findViewById<ImageView>(ViewIds.avatar), value).also {
                        it.placeholder(R.mipmap.img_default_light_big)
                        it.blur()
                        it.load()
                    }
                    page.findViewById<TextView>(ViewIds.invite).setOnClickListener(EventClickListener)
                }
            }
            // The same View instance is re-added each time this index is instantiated, since
            // destroyItem only removes it from the container.
            container.addView(page)
            return page
        }

        /**
         * An equal list is ignored, so nothing is reinflated. Otherwise pages are inflated fresh,
         * with types 1 and 2 sharing one layout and types 4 and 5 sharing another, and the pager
         * is refreshed.
         */
        fun setData(value: List<Pair<Int, String>>) {
            if (data != value) {
                data = value
                views.clear()
                views += mutableListOf<Int>().also {
                    value.forEach { (type, _) ->
                        when (type) {
                            0 -> it += R.layout.item_profile_image_normal
                            1, 2 -> it += R.layout.item_profile_image_secret
                            3 -> it += R.layout.item_profile_image_video
                            4, 5 -> it += R.layout.item_profile_verify
                        }
                    }
                }.map {
                    View.inflate(context, it, null)
                }
                notifyDataSetChanged()
                // A second refresh one second later rebuilds every page again, because
                // getItemPosition returns POSITION_NONE, so instantiateItem reads UserService
                // state once more. The no-argument Handler posts to the calling thread's looper.
                android.os.Handler().postDelayed(object : java.lang.Runnable {
                    override fun run() {
                        notifyDataSetChanged()
                    }

                }, 1000)
            }

        }


    }

    /**
     * A single shared listener, so every invite link posts the same InviteUserToVerify event.
     */
    object EventClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            EventBus.post(InviteUserToVerify)
        }

    }

    companion object {
        /**
         * Decides what happens when a locked secret page or video is opened, branching first on
         * isTypeD and then on VIP status. video is empty for image pages, which skips playback in
         * the last branch. route and coinRoute default to the secret pay routes.
         */
        fun requestSecret(
                context: Context,
                userId: String,
                video: String,
                route: PayRoute = PayRoute.Secret,
                coinRoute: PayRoute = PayRoute.SecretCoin
        ) {
            if (UserService.isTypeD()) {
                if (UserService.isVip()) {
                    // A missing state or a non-numeric count counts as 0, so "abc" or null leads
                    // to showSugar50Dialog. A count such as 2 sends ViewSecretRequest with false,
                    // and its subscription is kept in UserService.disposables.
                    if ((UserService.getState()?.secret_remaining_views?.toIntOrNull()
                                    ?: 0) <= 0) {
                        showSugar50Dialog(context, userId, video, coinRoute)
                    } else {
                        ViewSecretRequest(context, userId, video, false, coinRoute).request().subscribe().addTo(UserService.disposables)
                    }
                } else {
                    // The pay route is set before the dialog shows and cleared only when the send
                    // button is chosen; the upgrade button leaves it set.
                    PayRouteManager.setRoute(route)
                    MaterialDialog(context).show {
                        title(R.string.view_private_video_and_pics)
                        message(R.string.send_sugars_to_view_secret)
                        positiveButton(R.string.send_50_sugars) {
                            PayRouteManager.clearRoute()
                            ViewSecretRequest(context, userId, video, true, coinRoute).request().subscribe().addTo(UserService.disposables)
                        }
                        negativeButton(R.string.upgrade, click = UpgradeNoVipAction(context))
                    }
                }
            } else {
                // VIP users and the owner just get the profile event. When there is a video,
                // playback starts 1200 ms later on a Handler of the calling thread.
                if (UserService.isVip() || UserService.getUser()?.user_id == userId) {
                    EventBus.post(UserProfileEvent(userId))
                    if (video.isNotEmpty()) {
                        android.os.Handler().postDelayed({
                            VideoPlayActivity.start(context, video, "")
                        }, 1200L)
                    }
                } else {
                    // Everyone else gets an upgrade-only dialog, again with the pay route set
                    // first.
                    PayRouteManager.setRoute(route)
                    MaterialDialog(context).show {
                        title(R.string.upgrade)
                        message(R.string.view_private_video_and_pics)
                        negativeButton(R.string.upgrade, click = UpgradeNoVipAction(context))
                    }
                }
            }
        }
    }
}

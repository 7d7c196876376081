/*
 * Renders one popularity-task row in a RecyclerView list and points its action button at the
 * matching screen. On bind, the row model's type string picks the icon, title, action label and
 * click handler. The bind then subscribes to the model's completion flag and score, so those parts
 * of the row follow model changes. Every click logs an analytics event before it navigates. Rx
 * subscriptions started by clicks go into the view holder's disposables, the same container the
 * bindings use.
 */
package com.ixbeno.items.popularity

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.adgvcxz.addTo
import com.adgvcxz.recyclerviewmodel.ItemViewHolder
import com.adgvcxz.recyclerviewmodel.IDefaultView
import com.torririx.base.util.ex.cameraPermission
import com.torririx.base.util.ex.RxUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.toBind
import com.google.firebase.analytics.FirebaseAnalytics
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.ui.feature.FeatureActivity
import com.ixbeno.ui.me.EditProfileActivity
import com.ixbeno.ui.me.MeFragment
import com.ixbeno.ui.moments.PostMomentsActivity
import com.ixbeno.ui.story.RecordStoryActivity
import com.ixbeno.utils.AnalyticsEvents
import com.ixbeno.utils.MomentsHelper
import com.ixbeno.utils.TakePhotoHelper
import com.ixbeno.utils.ex.PremiumDialogs
import com.ixbeno.utils.ex.appContext
import com.ixbeno.utils.pay.PayRoute
import org.jetbrains.anko.startActivity

/**
 * Holds the activity because the premium dialog, camera permission request, photo picker and story
 * recorder all take it. The profile, verify and featured routes only need the row view's context.
 */
class ItemPopularityView(private val activity: AppCompatActivity): IDefaultView<ItemPopularityViewModel> {

    override val layoutId: Int = R.layout.item_popularity

    override fun initView(view: View, group: ViewGroup): ItemViewHolder {
        return super.initView(view, group)
    }

    /**
     * Runs on each bind of a recycled holder, so every branch sets icon, title, label and listener
     * afresh. setOnClickListener replaces the previous row's handler rather than adding a second
     * one.
     */
    override fun bind(viewHolder: ItemViewHolder, viewModel: ItemPopularityViewModel, position: Int) {
        super.bind(viewHolder, viewModel, position)

        val itemView = viewHolder.itemView

        viewModel.toBind(viewHolder.disposables) {
            // The type is matched as a string. Values "1" through "6" each configure the row, and
            // any other value changes none of these views.
            when (viewModel.currentModel().type) {
                "1" -> {
                    itemView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.mipmap.ic_getpremium)
                    itemView.findViewById<TextView>(ViewIds.title).setText(R.string.get_premium)
                    itemView.findViewById<TextView>(ViewIds.action).setText(R.string.upgrade)
                    itemView.findViewById<TextView>(ViewIds.action).setOnClickListener {
                        val event = AnalyticsEvents.clickUpgradePopularity()
                        FirebaseAnalytics.getInstance(appContext()).logEvent(event, null)
                        PremiumDialogs.showPremiumDialog(activity, route = PayRoute.PopularityUpgrade)
                    }
                }
                "2" -> {
                    itemView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.mipmap.ic_verification)
                    itemView.findViewById<TextView>(ViewIds.title).setText(R.string.verification)
                    itemView.findViewById<TextView>(ViewIds.action).setText(R.string.verify)
                    itemView.findViewById<TextView>(ViewIds.action).setOnClickListener {
                        val event = AnalyticsEvents.clickVerifyPopularity()
                        FirebaseAnalytics.getInstance(appContext()).logEvent(event, null)
                        itemView.context.apply {
                            // Type D users go to MeFragment.goToVerifyTypeD; all others go to
                            // MeFragment.startBeautyVerify, both with the row's context.
                            if(UserService.isTypeD()) {
                                MeFragment.goToVerifyTypeD(this)
                            } else {
                                MeFragment.startBeautyVerify(this)
                            }
                        }
                    }
                }
                "3" -> {
                    itemView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.mipmap.ic_completeyourprofile)
                    itemView.findViewById<TextView>(ViewIds.title).setText(R.string.complete_profile)
                    itemView.findViewById<TextView>(ViewIds.action).setText(R.string.edit_profile)
                    itemView.findViewById<TextView>(ViewIds.action).setOnClickListener {
                        val event = AnalyticsEvents.clickEditPopularity()
                        FirebaseAnalytics.getInstance(appContext()).logEvent(event, null)
                        // openEditProfile returns an Rx source that does nothing until subscribed,
                        // and its subscription joins the holder's disposables.
                        EditProfileActivity.openEditProfile(itemView.context).subscribe().addTo(viewHolder.disposables)
                    }
                }
                "4" -> {
                    itemView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.mipmap.ic_postmoment_1)
                    itemView.findViewById<TextView>(ViewIds.title).setText(R.string.post_moment)
                    itemView.findViewById<TextView>(ViewIds.action).setText(R.string.post)
                    itemView.findViewById<TextView>(ViewIds.action).setOnClickListener {
                        val event = AnalyticsEvents.clickPostPopularity()
                        FirebaseAnalytics.getInstance(appContext()).logEvent(event, null)
                        // Each camera permission emission passes only if MomentsHelper.postMoments
                        // returns true for this route. The subscriber then opens the picker only
                        // when the emitted value is true.
                        activity.cameraPermission()
                                .filter {
                                    MomentsHelper.postMoments(activity, PayRoute.PopularityPostMoments)
                                }
                                .subscribe {
                                    if (it) {
                                        // Allows at most 4 photos, with the second argument true.
                                        // An empty selection opens nothing; otherwise the chosen
                                        // list is handed to PostMomentsActivity.
                                        TakePhotoHelper(activity).chooseMultiplePhoto(
                                                if (UserService.isVip()) 4 else 4,
                                                true
                                        ) { photos ->
                                            if (photos.isNotEmpty()) {
                                                PostMomentsActivity.start(activity, photos)
                                            }
                                        }
                                    }
                                }.addTo(viewHolder.disposables)
                    }
                }
                "5" -> {
                    itemView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.mipmap.ic_getfetured)
                    itemView.findViewById<TextView>(ViewIds.title).setText(R.string.get_featured)
                    itemView.findViewById<TextView>(ViewIds.action).setText(R.string.get)
                    itemView.findViewById<TextView>(ViewIds.action).setOnClickListener {
                        val event = AnalyticsEvents.clickFeaturedPopularity()
                        FirebaseAnalytics.getInstance(appContext()).logEvent(event, null)
                        itemView.context.startActivity<FeatureActivity>()
                    }
                }
                "6" -> {
                    itemView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.mipmap.ic_popularity_poststory)
                    itemView.findViewById<TextView>(ViewIds.title).setText(R.string.post_story)
                    itemView.findViewById<TextView>(ViewIds.action).setText(R.string.post)
                    itemView.findViewById<TextView>(ViewIds.action).setOnClickListener {
                        val event = AnalyticsEvents.clickStoryPopularity()
                        FirebaseAnalytics.getInstance(appContext()).logEvent(event, null)
                        // The holder's disposables are passed in, so any subscription the recorder
                        // starts lands in the same container as this row's bindings.
                        RecordStoryActivity.start(activity, viewHolder.disposables)
                    }
                }
            }

            // Registered after the type branch, so when isComplete is true the Done label
            // overwrites the type's label and the button is disabled. When it is false, the button
            // is re-enabled and keeps the label set above. Inside the block, this is the selected
            // value.
            add({ isComplete }) {
                itemView.findViewById<TextView>(ViewIds.action).isEnabled = !this
                if(this) {
                    itemView.findViewById<TextView>(ViewIds.action).setText(R.string.done)
                }
            }

            // The score value is shown exactly as the model holds it, with no formatting.
            add({ score }) {
                itemView.findViewById<TextView>(ViewIds.score).text = this
            }
        }
    }
}

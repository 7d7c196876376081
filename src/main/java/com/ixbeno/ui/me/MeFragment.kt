/*
 * Shows the user's own profile tab and opens other screens from its rows. initBinding ties view
 * updates to MeState fields through the view model's builder and attaches click handlers to the
 * rows. It then sends Init to the view model and listens for popularity score events, adding every
 * subscription to disposables. Several bindings read UserService directly instead of the bound
 * value, so what they show depends on the cached user when they run. The companion object picks a
 * verification screen from the user's verify fields, and initView fills in the popularity level
 * and the clickable support text.
 */
package com.ixbeno.ui.me

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.adgvcxz.addTo
import com.adgvcxz.toBuilder
import com.adgvcxz.toEvents
import com.torririx.base.BaseFragment
import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.torririx.base.util.ex.add
import com.torririx.base.util.ex.addAction
import com.jakewharton.rxbinding3.view.clicks
import com.sudy.cougar.R
import com.ixbeno.UserService
import com.ixbeno.ViewIds
import com.ixbeno.dialog.createMessageDialog
import com.ixbeno.appId
import com.ixbeno.ui.coin.CoinActivity
import com.ixbeno.ui.common.UserMomentsActivity
import com.ixbeno.ui.common.UserProfileActivity
import com.ixbeno.ui.companion.CompanionCertifingActivity
import com.ixbeno.ui.companion.CompanionSubmitActivity
import com.ixbeno.ui.order.OrdersActivity
import com.ixbeno.ui.story.StoryListActivity
import com.ixbeno.ui.setting.SettingActivity
import com.ixbeno.ui.verify.BeautyVerifiedActivity
import com.ixbeno.ui.verify.BeautyVerifyActivity
import com.ixbeno.ui.verify.BeautyVerifyPendingActivity
import com.ixbeno.ui.verify.IncomeVerifiedActivity
import com.ixbeno.ui.verify.IncomeVerifyActivity
import com.ixbeno.ui.verify.IncomeVerifyPendingActivity
import com.ixbeno.ui.vip.PremiumActivity
import com.ixbeno.ui.vip.PremiumPendingActivity
import com.ixbeno.ui.withdraw.WithdrawHistoryActivity
import com.ixbeno.utils.PopularityManager
import com.ixbeno.utils.PopularityScoreEvent
import com.ixbeno.utils.Init
import com.ixbeno.utils.VisibleAction
import com.ixbeno.utils.enums.VerifyType
import com.ixbeno.utils.ex.load
import com.ixbeno.utils.ex.setDrawables
import com.ixbeno.utils.pay.PayRoute
import com.ixbeno.utils.pay.PayRouteManager
import com.ixbeno.utils.rong.IMUtil
import com.ixbeno.widgets.PopularCountView
import org.jetbrains.anko.startActivity

/**
 * Fragment for the profile tab, typed to MeViewModel and MeState. All view access goes through
 * requireView(), so the bindings and handlers below assume the fragment's view exists when they
 * run.
 */
class MeFragment : BaseFragment<MeViewModel, MeState>() {

    override val layoutId: Int get() {
        return R.layout.fragment_me_new
    }

    /**
     * The view model is created with the fragment, so a new fragment instance starts with a fresh
     * view model.
     */
    override val viewModel: MeViewModel = MeViewModel()

    /**
     * Order matters here: bindings and click events are attached before Init is sent, and the
     * popularity listener is added last.
     */
    override fun initBinding(layout: View) {
        viewModel.toBuilder {
            add({ avatarOf }, {
                // The avatar value is passed to load as the image source, and the image is shown
                // as a circle, with the placeholder mipmap standing in until it loads.
                requireView().findViewById<ImageView>(ViewIds.avatar).load(this) {
                    placeholder(R.mipmap.bg_profilepic)
                    circleCrop()
                }
            })
            add({ name }, {
                requireView().findViewById<TextView>(ViewIds.name).text = this
            })
            add({ completed }, {
                // The bound completed value fills the format argument of the profile_completed
                // string resource.
                requireView().findViewById<TextView>(ViewIds.completed).text = getString(R.string.profile_completed, this)
            })
            add({ premium }, {
                // Only the left drawable changes: the activation icon for a premium user and the
                // normal icon otherwise.
                if (this) {
                    requireView().findViewById<TextView>(ViewIds.premium).setDrawables(
                            ResourceUtils.getDrawable(R.mipmap.ic_me_premium_activation), null, null, null)
                } else {
                    requireView().findViewById<TextView>(ViewIds.premium).setDrawables(
                            ResourceUtils.getDrawable(R.mipmap.ic_me_premium_normal), null, null, null)
                }
            })
            add({ verify }, {
                if (this) {
                    // The verify type is read from the view model's current model, not from the
                    // bound value. All three listed types get the same activation icon.
                    when(viewModel.currentModel().verifyType) {
                        VerifyType.NONE,
                        VerifyType.INCOME,
                        VerifyType.BEAUTY -> requireView().findViewById<TextView>(ViewIds.verify).setDrawables(
                                ResourceUtils.getDrawable(R.mipmap.ic_me_beautyverification_activation), null, null, null)

                    }
                } else {
                    requireView().findViewById<TextView>(ViewIds.verify).setDrawables(
                            ResourceUtils.getDrawable(R.mipmap.ic_me_beautyverification_normal), null, null, null)
                }
            })
            add({ redCircle }, {
                // The bound redCircle value is ignored. The dot is hidden when UserService reports
                // a third-party login or a certified email, and shown in every other case.
                requireView().findViewById<View>(ViewIds.redCircle).visibility =
                        if (UserService.isThirdUserLogin() || UserService.isCertifiedEmail()) View.GONE else View.VISIBLE
            })
            add({ pending }, {
                // INVISIBLE rather than GONE, so the pending badge keeps its space in the layout
                // when hidden.
                requireView().findViewById<View>(ViewIds.pending).visibility =
                        if (this) View.VISIBLE else View.INVISIBLE
            })
            add({ verifyText }, {
                requireView().findViewById<TextView>(ViewIds.verify).text = this
            })
            // The bound value is true only when baby is set and companionClose is not. In that
            // case the companion and popularity blocks are shown and the plain popularity row
            // becomes INVISIBLE, keeping its space.
            add({ baby && !companionClose }, {
                requireView().findViewById<View>(ViewIds.babyCompanionLayout).visibility =
                        if (this) View.VISIBLE else View.GONE
                requireView().findViewById<View>(ViewIds.babyPopularityLayout).visibility =
                        if (this) View.VISIBLE else View.GONE
                requireView().findViewById<View>(ViewIds.popularity).visibility =
                        if (this) View.INVISIBLE else View.VISIBLE
            })
            add({ companionType }, {
                // Only "0" shows the apply text, and only "2" uses the activation icon. Any value
                // not listed, such as "4", leaves the text and icon as they were.
                when(this) {
                    "0" -> {
                        requireView().findViewById<TextView>(ViewIds.companion).setText(R.string.apply_companion)
                        requireView().findViewById<TextView>(ViewIds.companion).setDrawables(
                                ResourceUtils.getDrawable(R.mipmap.ic_me_companion_gray), null, null, null
                        )
                    }
                    "1" -> {
                        requireView().findViewById<TextView>(ViewIds.companion).setText(R.string.companion_setting)
                        requireView().findViewById<TextView>(ViewIds.companion).setDrawables(
                                ResourceUtils.getDrawable(R.mipmap.ic_me_companion_gray), null, null, null
                        )
                    }
                    "2" -> {
                        requireView().findViewById<TextView>(ViewIds.companion).setText(R.string.companion_setting)
                        requireView().findViewById<TextView>(ViewIds.companion).setDrawables(
                                ResourceUtils.getDrawable(R.mipmap.ic_me_companion_activation), null, null, null
                        )
                    }
                    "3" -> {
                        requireView().findViewById<TextView>(ViewIds.companion).setText(R.string.companion_setting)
                        requireView().findViewById<TextView>(ViewIds.companion).setDrawables(
                                ResourceUtils.getDrawable(R.mipmap.ic_me_companion_gray), null, null, null
                        )
                    }
                    "5" -> {
                        requireView().findViewById<TextView>(ViewIds.companion).setText(R.string.companion_setting)
                        requireView().findViewById<TextView>(ViewIds.companion).setDrawables(
                                ResourceUtils.getDrawable(R.mipmap.ic_me_companion_gray), null, null, null
                        )
                    }
                    "6" -> {
                        requireView().findViewById<TextView>(ViewIds.companion).setText(R.string.companion_setting)
                        requireView().findViewById<TextView>(ViewIds.companion).setDrawables(
                                ResourceUtils.getDrawable(R.mipmap.ic_me_companion_gray), null, null, null
                        )
                    }
                }
                // For a daddy, orders are shown and withdraw is hidden whatever the companion type
                // is. For other users, all four rows follow the type. Example: "5" shows orders
                // and withdraw, while "0" or "3" hides them.
                if(UserService.getUser()?.isDaddy() == true){
                    requireView().findViewById<View>(ViewIds.order).visibility = View.VISIBLE
                    requireView().findViewById<View>(ViewIds.orderArrow).visibility = View.VISIBLE
                    requireView().findViewById<View>(ViewIds.withdraw).visibility = View.GONE
                    requireView().findViewById<View>(ViewIds.withdrawArrow).visibility = View.GONE
                }else {
                    val show = this == "2" || this == "5" || this == "6"
                    requireView().findViewById<View>(ViewIds.order).visibility =
                            if (show) View.VISIBLE else View.GONE
                    requireView().findViewById<View>(ViewIds.orderArrow).visibility =
                            if (show) View.VISIBLE else View.GONE
                    requireView().findViewById<View>(ViewIds.withdraw).visibility =
                            if (show) View.VISIBLE else View.GONE
                    requireView().findViewById<View>(ViewIds.withdrawArrow).visibility =
                            if (show) View.VISIBLE else View.GONE
                }
            })
            // This binding also writes order and orderArrow visibility, so whichever of this and
            // the companionType binding runs last decides those two rows.
            add({ companionClose }, {
                requireView().findViewById<View>(ViewIds.companionClosed).visibility =
                        if (this) View.VISIBLE else View.GONE
                requireView().findViewById<View>(ViewIds.order).visibility =
                        if (this) View.GONE else View.VISIBLE
                requireView().findViewById<View>(ViewIds.orderArrow).visibility =
                        if (this) View.GONE else View.VISIBLE
            })
        }.addTo(disposables)

        // Each pair maps a view's click stream to the handler that runs on every click.
        viewModel.toEvents {
            addAction({ clicks() },
                    requireView().findViewById<View>(ViewIds.premiumLayout) to {
                        // A VIP who is not certified is sent to the pending screen. Everyone else
                        // opens the premium screen, and the pay route is set first only for
                        // non-VIP users.
                        if (UserService.isVip() && !UserService.isCertified()) {
                            requireContext().startActivity<PremiumPendingActivity>()
                        } else {
                            if (!UserService.isVip()) {
                                PayRouteManager.setRoute(PayRoute.MeCenterUpgrade)
                            }
                            requireContext().startActivity<PremiumActivity>()
                        }
                    },
                    requireView().findViewById<View>(ViewIds.setting) to { requireContext().startActivity<SettingActivity>() },
                    requireView().findViewById<View>(ViewIds.verifyLayout) to { startBeautyVerify(requireContext()) },
                    requireView().findViewById<View>(ViewIds.avatar) to {
                        // With no cached user, an empty id is passed. The same fallback is used
                        // for moments and the story list.
                        UserProfileActivity.start(requireContext(), UserService.getUser()?.user_id ?: "")
                    },
                    requireView().findViewById<View>(ViewIds.moments) to {
                        UserMomentsActivity.start(requireContext(), UserService.getUser()?.user_id ?: "")
                    },

                    requireView().findViewById<View>(ViewIds.coins) to {
                        CoinActivity.start(requireContext(), PayRoute.MeCenterCoin)
                    },

                    requireView().findViewById<View>(ViewIds.feature) to { featureAction(this@MeFragment) },
                    requireView().findViewById<View>(ViewIds.pending) to {
                        // The message dialog's subscription is kept in disposables, so it is
                        // released together with the fragment's other subscriptions.
                        requireActivity().createMessageDialog(R.string.profile_is_in_pending, ResourceUtils.getString(R.string.you_recently_edited_your_profile)).subscribe().addTo(disposables)
                    },

                    requireView().findViewById<View>(ViewIds.editProfile) to { EditProfileActivity.openEditProfile(requireContext()).subscribe().addTo(disposables) },
                    requireView().findViewById<View>(ViewIds.popularity) to { popularityAction(this@MeFragment) },
                    requireView().findViewById<View>(ViewIds.babyPopularityLayout) to { babyPopularityAction(this@MeFragment) },

                    requireView().findViewById<View>(ViewIds.story) to {
                        StoryListActivity.start(requireContext(), UserService.getUser()?.user_id ?: "")
                    },

                    requireView().findViewById<View>(ViewIds.babyCompanionLayout) to {
                        // Companion status "1" or "6" opens the certifying screen; any other
                        // status, including a missing user, opens the submit screen.
                        if (UserService.getUser()?.companion_status == "1" || UserService.getUser()?.companion_status == "6") {
                            requireContext().startActivity<CompanionCertifingActivity>()
                        } else {
                            requireContext().startActivity<CompanionSubmitActivity>()
                        }
                    },

                    requireView().findViewById<View>(ViewIds.order) to {
                        requireContext().startActivity<OrdersActivity>()
                    },

                    requireView().findViewById<View>(ViewIds.withdraw) to {
                        requireContext().startActivity<WithdrawHistoryActivity>()
                    })
        }

        // Sent only after the bindings and events above are attached, so the state this action
        // produces reaches subscribers that already exist.
        viewModel.action.onNext(Init)

        // Each popularity score event recomputes the level text and the progress icon from
        // PopularityManager.
        EventBus.toObservable(PopularityScoreEvent::class.java).subscribe {
            initLevel()
        }.addTo(disposables)
    }

    companion object {

        /**
         * Needs a cached user: each branch dereferences getUser() with !!, which throws when no
         * user is cached.
         */
        fun startBeautyVerify(context: Context) {
            // A daddy verifies his income instead (the camera screen uploads a baby's photo).
            if (UserService.isTypeD()) {
                // is_verify "1" opens the pending screen and "2" opens the verified screen. Any
                // other value opens the income verify form. The return stops the beauty checks
                // below from running for this user type.
                when (UserService.getUser()!!.is_verify) {
                    "1" -> context.startActivity<IncomeVerifyPendingActivity>()
                    "2" -> context.startActivity<IncomeVerifiedActivity>()
                    else -> context.startActivity<IncomeVerifyActivity>()
                }
                return
            }
            // When beauty_verify_is_disabled is "1", the verified screen is opened and none of the
            // state checks below run.
            if (UserService.getUser()!!.beauty_verify_is_disabled == "1") {
                context.startActivity<BeautyVerifiedActivity>()
            } else {
                // A change state of "0" sends the choice to is_verify. Otherwise the change state
                // decides: "1" is pending, "2" and "3" both go to verified, and anything else
                // opens the verify form.
                if (UserService.getUser()!!.change_beauty_verify_state == "0") {
                    // 第一次认证
                    when(UserService.getUser()!!.is_verify) {
                        "1" -> context.startActivity<BeautyVerifyPendingActivity>()
                        "2" -> context.startActivity<BeautyVerifiedActivity>()
                        else -> context.startActivity<BeautyVerifyActivity>()
                    }
                }
                else {
                    // 第二次认证
                    when(UserService.getUser()!!.change_beauty_verify_state) {
                        "1" -> context.startActivity<BeautyVerifyPendingActivity>()
                        "2" -> context.startActivity<BeautyVerifiedActivity>()
                        "3" -> context.startActivity<BeautyVerifiedActivity>()
                        else -> context.startActivity<BeautyVerifyActivity>()
                    }
                }

            }
        }

        /**
         * Kept as a second entry point; it does exactly what startBeautyVerify does.
         */
        fun openBeautyVerify(context: Context) {
            startBeautyVerify(context)
        }

        /** A daddy's verification: of his income. */
        fun goToVerifyTypeD(context: Context) = context.startActivity<IncomeVerifyActivity>()

    }

    /**
     * Fragments switched by show and hide get this callback instead of a resume, so VisibleAction
     * is sent each time the tab becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            viewModel.action.onNext(VisibleAction)
        }
    }

    private fun initLevel() {
        val score = PopularityManager.getScore()
        // The ranges are inclusive and checked in order, so a shared bound goes to the lower
        // level. A score of 20 shows very_low, 40 shows low and 50 shows medium. Any score outside
        // 0..100 ends in the last branch.
        if (score in 0..20) {
            requireView().findViewById<TextView>(ViewIds.level).text = ResourceUtils.getString(R.string.very_low)
        } else if (score in 20..40) {
            requireView().findViewById<TextView>(ViewIds.level).text = ResourceUtils.getString(R.string.low)
        } else if (score in 40..60) {
            requireView().findViewById<TextView>(ViewIds.level).text = ResourceUtils.getString(R.string.medium)
        } else if (score in 60..80) {
            requireView().findViewById<TextView>(ViewIds.level).text = ResourceUtils.getString(R.string.high)
        } else if (score in 80..100) {
            requireView().findViewById<TextView>(ViewIds.level).text = ResourceUtils.getString(R.string.very_high)
        } else {
            requireView().findViewById<TextView>(ViewIds.level).text = ResourceUtils.getString(R.string.super_high)
        }
        // The progress icon gets the raw score from a second getScore() call, not the value
        // checked above.
        requireView().findViewById<PopularCountView>(ViewIds.iconPopularity).setProgress(PopularityManager.getScore())
    }

    /**
     * Runs initLevel once at setup. Later updates come from PopularityScoreEvent. The rest builds
     * the closed-companion tip with a tappable support link.
     */
    override fun initView(layout: View) {
        initLevel()
        val tv = requireView().findViewById<TextView>(ViewIds.companionClosed)
        val text = SpannableStringBuilder()
        text.append(ResourceUtils.getString(R.string.companion_close_tip))
        // the appended support text is underlined, tinted and clickable
        val underlineSpan = UnderlineSpan()
        // underlineStart, colorStart and clickStart are all read before the support text is
        // appended, so they are equal. All three spans therefore cover exactly the support text,
        // and the tip before it stays plain.
        val underlineStart = text.length
        val colorSpan = ForegroundColorSpan(ResourceUtils.getColor(R.color.c1))
        val colorStart = text.length
        // Tapping the link opens a private chat through IMUtil with appId and a fixed target id.
        val userSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                IMUtil.startPrivateChat(requireContext(), appId, "Lumo")
            }
        }
        val clickStart = text.length
        text.append(ResourceUtils.getString(R.string.contact_support))
        // SPAN_INCLUSIVE_EXCLUSIVE makes each span grow over text inserted at its start but not at
        // its end.
        text.setSpan(userSpan, clickStart, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        text.setSpan(colorSpan, colorStart, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        text.setSpan(underlineSpan, underlineStart, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The TextView gets an immutable SpannedString copy, so later changes to the builder would
        // not reach the view.
        tv.text = SpannedString(text)
        requireView().findViewById<TextView>(ViewIds.companionClosed).movementMethod = LinkMovementMethod.getInstance()//这个是为了响应超链接，必须加上
    }
}

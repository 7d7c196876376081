package com.ixbeno.utils

/** Names of the analytics events the screens log. */
object AnalyticsEvents {
    const val enterCompleteInfo = "enter_complete_info"

    /** Logged once, at the first launch after install. */
    fun getEventName() = "first_launch"

    /** Logged once, when the registration page first opens. */
    fun eventName() = "enter_register"

    fun getPurchaseEventName() = "register_vip_purchase"
    fun stepOneEvent() = "register_step_1"
    fun stepTwoEvent() = "register_step_2"
    fun stepThreeEvent() = "register_step_3"
    fun popularityPage() = "enter_popularity"
    fun clickUpgradePopularity() = "popularity_click_upgrade"
    fun clickVerifyPopularity() = "popularity_click_verify"
    fun clickEditPopularity() = "popularity_click_edit"
    fun clickPostPopularity() = "popularity_click_post"
    fun clickFeaturedPopularity() = "popularity_click_featured"
    fun clickStoryPopularity() = "popularity_click_story"
    fun visitorDialogShow() = "visitor_dialog_show"
    fun visitorDialogDismiss() = "visitor_dialog_dismiss"
    fun visitorDialogTryPurchase() = "visitor_dialog_try_purchase"
    fun viewContactEvent() = "view_contact"
    fun superLikeClick() = "superlike_click"
    fun clickSuperLikeSend() = "superlike_send"

    /** One event per super like pack, by its count: "superlike_buy_5". */
    fun clickBuySuperLike(count: String) = "superlike_buy_$count"

    /** One event per template, by its one-based place: "superlike_word_1". */
    fun clickSuperLikeWord(index: Int) = "superlike_word_$index"
}

const val buyProfileContactSuccess = "profile_contact_buy_success"
const val buyMessageContactSuccess = "message_contact_buy_success"
const val profileBuyCoinEvent = "profile_contact_buy_coin"
const val messageContactShownEvent = "message_contact_show"
const val messageContactBuyEvent = "message_contact_buy"
const val messageBuyCoinEvent = "message_contact_buy_coin"
const val messagePremiumEvent = "message_contact_premium"
const val clickStoryLike = "story_click_like"
const val clickStoryToProfile = "story_click_profile"
const val viewPlayStory = "story_view"
const val viewProfile = "profile_view"
const val signUpEnterPremiumContinue = "sign_up_premium_continue"
const val upgradeNoVisitorContinue = "upgrade_no_visitor_continue"

/*
 * Builds one profile header item's state from a user profile and its detail, then keeps it in step
 * with follow, like and unlock events. The model, with its list of tagged image pairs, is computed
 * once and returned by initModel. Follow and like taps in mutate send requests that emit no
 * mutation, while transformMutation merges bus events for this user id and reduce applies them by
 * changing the model in place.
 */
package com.ixbeno.items.profile

import com.adgvcxz.IEvent
import com.adgvcxz.IMutation
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.toObservable
import com.ixbeno.UserService
import com.ixbeno.content.request.FollowUser
import com.ixbeno.content.request.LikeUser
import com.ixbeno.content.request.UploadRecommendStatistics
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.network.request.SudyDetailRequest
import com.ixbeno.utils.ToggleFollow
import com.ixbeno.utils.ToggleFollowEvent
import com.ixbeno.utils.ToggleLike
import com.ixbeno.utils.ToggleLikeEvent
import com.ixbeno.utils.ViewSecretChanged
import com.ixbeno.utils.ex.loading
import io.reactivex.Observable

class ProfileViewModel(user: UserProfile, detail: UserDetail) : RecyclerItemViewModel<ProfileAvatarModel>() {

    private val profileModel = run {
        // Private content shows when the detail says "1", else when the viewer is this profile's
        // user or, since && binds tighter than ||, is non-VIP and isTypeD holds.
        val vipVisible = if (detail.can_view_secret_info == "1") true else {
            val currentUser = UserService.getUser()
            currentUser?.user_id == user.user_id ||
                    !UserService.isVip() && UserService.isTypeD()
        }
        // isLikeMutual needs a like or super like in each direction: is_super_liked "1" and
        // is_like_me "1" give true even with is_liked "0".
        ProfileAvatarModel(
            user.user_id,
            user.type == "b",
            buildDisplayItems(user, detail, vipVisible),
            detail.video_url,
            detail.is_liked == "1",
            user.isVip(),
            vipVisible,
            isFollow = detail.is_follow == "1",
            isLikeMe = detail.is_like_me == "1",
            isSuperLiked = detail.is_super_liked == "1",
            isSuperLikeMe = detail.is_super_like_me == "1",
            isLikeMutual = (detail.is_liked == "1" || detail.is_super_liked == "1") &&
                    (detail.is_like_me == "1" || detail.is_super_like_me == "1")
        )
    }


    private fun buildDisplayItems(
        profile: UserProfile,
        detail: UserDetail,
        vipVisible: Boolean
    ): List<Pair<Int, String>> {
        // With no images the avatar gets tag 0; otherwise only type "0" images are kept, so a list
        // of only type "1" images yields no tag-0 entries.
        val userImages = if (detail.image_urls.isEmpty()) {
                listOf(Pair(0, profile.avatar))
            } else {
                detail.image_urls.filter { it.image_type == "0" }.map {
                    Pair(
                        0,
                        it.image_url
                    )
                }
            }

        val video =
            detail.video_frame_image.let {
                if (it.isNotEmpty()) {
                    listOf(Pair(3, it))
                } else emptyList()
            }

        // Tag 2 when vipVisible, else 1, which reduce turns into 2 on unlock.
        val privatePhotos = detail.image_urls.filter { it.image_type == "1" }.map {
            Pair(
                if (vipVisible) 2 else 1,
                it.image_url
            )
        }

        val currentUserId = UserService.getUser()?.user_id
        // Own profile: the beauty image only when present with is_verify "2". Others: nothing for
        // verified daddy_income, tag 4 when verified with an image, else tag 5 with the first
        // public image url or an empty string.
        val beauty = if (currentUserId == profile.user_id) {
            if (detail.beauty_img.isNotEmpty() && profile.is_verify == "2") {
                listOf(Pair(4, detail.beauty_img))
            } else emptyList()
        } else if (profile.verify_type == "daddy_income" && profile.is_verify == "2") {
            emptyList()
        } else if (detail.beauty_img.isNotEmpty() && profile.is_verify == "2") {
            listOf(Pair(4, detail.beauty_img))
        } else listOf(
            Pair(
                5,
                userImages.firstOrNull()?.second ?: ""
            )
        )
        // Order is fixed: public images, video frame, private photos, beauty entry.
        return userImages + video + privatePhotos + beauty
    }

    override fun transformMutation(mutation: Observable<IMutation>): Observable<IMutation> {
        // The super result is discarded. Bus events join the view's own mutations, each narrowed
        // to this profile.
        super.transformMutation(mutation)
        return Observable.mergeArray(
            mutation,
            ToggleFollow::class.java.toObservable()
                .filter { it.userId == currentModel().userId },
            ToggleLike::class.java.toObservable()
                .filter { it.userId == currentModel().userId },
            ViewSecretChanged::class.java.toObservable()
                .filter { it.userId == currentModel().userId }
        )
    }

    override fun mutate(event: IEvent): Observable<IMutation> {
        if (event == ToggleFollowEvent) {
            // Sends "2" when already following, else "1"; nothing is emitted, so isFollow changes
            // only when a ToggleFollow event reaches reduce.
            return FollowUser(currentModel().userId, if (currentModel().isFollow) "2" else "1")
                .request().loading().catchError()
                .doOnNext {
                    // Fire-and-forget: errors are caught and the subscription is not kept.
                    UploadRecommendStatistics(
                        currentModel().userId,
                        UploadRecommendStatistics.LIKE
                    ).request().catchError()
                        .subscribe()

                    SudyDetailRequest(currentModel().userId).updateFollow(it.is_follow == "1")
                }
                .flatMap { Observable.empty<IMutation>() }
        } else if (event == ToggleLikeEvent) {
            return LikeUser(currentModel().userId, if (currentModel().liked) "2" else "1")
                .request().loading().catchError()
                .doOnNext {
                    // Posting ToggleLike returns the reply's state through transformMutation into
                    // reduce.
                    ToggleLike(currentModel().userId, it.is_like == "1").post()
                }
                .flatMap { Observable.empty<IMutation>() }
        }
        return super.mutate(event)
    }

    override fun reduce(model: ProfileAvatarModel, mutation: IMutation): ProfileAvatarModel {
        if (mutation is ToggleFollow) {
            model.isFollow = mutation.isFollow
        } else if (mutation is ToggleLike) {
            model.liked = mutation.isLike
            // The constructor's rule, negated: isLike and isSuperLiked both false give false
            // whatever the incoming flags.
            model.isLikeMutual =
                !(!mutation.isLike && !model.isSuperLiked || (!model.isLikeMe && !model.isSuperLikeMe))
        } else if (mutation is ViewSecretChanged) {
            model.images = model.images.map { pair ->
                if (pair.first == 1) Pair(
                    2,
                    pair.second
                ) else pair
            }
            model.isUnlocked = true
        }
        // The model is changed in place and that same instance returned.
        super.reduce(model, mutation)
        return model
    }

    override val initModel: ProfileAvatarModel get() {
        return profileModel
    }
}

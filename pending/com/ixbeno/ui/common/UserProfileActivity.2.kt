/*
 * Builds a user's profile screen from a UserProfile and UserDetail pair and keeps the list in step
 * with events posted elsewhere in the app. buildProfileItems turns profilePair into an ordered
 * stream of item view models. The companion service and language items appear only when their
 * lists are non-empty and parameters.companion_is_close is "0". transformEvent and
 * transformMutation turn user updates, posted moments, flag changes, story deletions and moment
 * deletions into list events. A moment deletion also rewrites this user's encrypted moments cache
 * on disk.
 */
package com.ixbeno.ui.common

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Space
import com.google.gson.Gson
import com.torririx.base.util.ShowSuccessToast
import com.torririx.base.util.ex.copyToClipboard
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.observeEvent
import com.torririx.base.util.ex.postEvent
import com.torririx.base.util.ex.stringArrayRes
import com.torririx.base.util.ex.stringRes
import com.sudy.cougar.R
import com.ixbeno.ViewIds
import com.ixbeno.UserService
import com.ixbeno.content.other.ProfileData
import com.ixbeno.content.response.Moments
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.items.moments.ItemMomentsCommentModel
import com.ixbeno.items.moments.ItemMomentsModel
import com.ixbeno.items.profile.ItemProfileBaseInfoViewModel
import com.ixbeno.items.profile.ItemProfileFrailyViewModel
import com.ixbeno.items.profile.ItemProfileLanguageViewModel
import com.ixbeno.items.profile.ItemProfileLocationViewModel
import com.ixbeno.items.profile.ItemProfileLookingViewModel
import com.ixbeno.items.profile.ItemProfileOccupationViewModel
import com.ixbeno.items.profile.ItemProfileOutsideViewModel
import com.ixbeno.items.profile.ItemProfileSeekingViewModel
import com.ixbeno.items.profile.ProfileAboutModel
import com.ixbeno.items.profile.ProfileDetailViewModel
import com.ixbeno.items.profile.ProfileHeaderViewModel
import com.ixbeno.items.profile.ProfileIntroViewModel
import com.ixbeno.items.profile.ProfileInterestViewModel
import com.ixbeno.items.profile.ProfileQuestionViewModel
import com.ixbeno.items.profile.ProfileSectionViewModel
import com.ixbeno.items.profile.ProfileServiceViewModel
import com.ixbeno.items.profile.ProfileSugarSendViewModel
import com.ixbeno.items.profile.ProfileSugarViewModel
import com.ixbeno.items.profile.ProfileSummaryViewModel
import com.ixbeno.items.profile.ProfileVoiceViewModel
import com.ixbeno.items.profile.QuestionAnswer
import com.ixbeno.items.profile.ServiceLanguagesViewModel
import com.ixbeno.items.profile.StoryProfileItemViewModel
import com.ixbeno.network.AesCipher
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.network.request.UserProfileRequest
import com.ixbeno.network.request.moments.UserMomentsListRequest
import com.ixbeno.parameters
import com.ixbeno.ui.base.BaseRecyclerViewModel
import com.ixbeno.ui.base.BaseRequestListActivity
import com.ixbeno.utils.CacheManager
import com.ixbeno.utils.ParameterizedTypeImpl
import com.ixbeno.utils.UserUpdatedEvent
import com.ixbeno.utils.ex.isServiceAccount
import com.ixbeno.utils.PostMoments
import com.ixbeno.utils.DeleteStory2
import com.ixbeno.utils.MomentHolder
import com.ixbeno.utils.FlagHolder
import io.reactivex.Observable
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Type
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity

class UserProfileActivity : BaseRequestListActivity<ProfileData>() {

    private var sexFilter: String? = null
    private var commentModel: ItemMomentsCommentModel? = null
    private var resume = false

    companion object {
        /**
         * Opens this screen with the profile's user id under the "data" extra and the fromTapit
         * flag under "data1". fromTapit defaults to false.
         */
        fun start(context: Context, userId: String, fromTapit: Boolean = false) =
                context.startActivity<UserProfileActivity>("data" to userId,
                        "data1" to fromTapit)
    }

    /**
     * Created on first access from userId, so userId must be readable by then. createRequest hands
     * back this same instance every time.
     */
    private val request by lazy { UserProfileRequest(userId) }
    /**
     * Must be assigned before buildProfileItems runs, because reading it earlier throws
     * UninitializedPropertyAccessException. first carries the UserProfile and second the
     * UserDetail.
     */
    lateinit var profilePair: Pair<UserProfile, UserDetail>

    /**
     * Item order here is the on-screen order: avatar, header and voice first, then the optional
     * companion items, then interests, base info and about. After those come one question item per
     * self question, the summary and attribute items, and finally the detail and sugar items. Each
     * item is wrapped with just() and the streams are concatenated, so the order carries into the
     * result.
     */
    private fun buildProfileItems(): Observable<com.adgvcxz.recyclerviewmodel.h_2<out com.adgvcxz.h_2>> {
        val itemsArr = arrayListOf<com.adgvcxz.recyclerviewmodel.h_2<out com.adgvcxz.h_2>>(
                avatarViewModel,
                ProfileHeaderViewModel(profilePair.first, profilePair.second),
                ProfileVoiceViewModel(profilePair.second))
        // Both companion items need a non-empty list and companion_is_close equal to "0". A null
        // list counts as empty, because the safe call yields null, which is not equal to true.
        if (profilePair.second.companion_language?.isNotEmpty() == true &&
                parameters.companion_is_close == "0")
            itemsArr.add(ServiceLanguagesViewModel(profilePair.second))
        if (profilePair.second.companion_services?.isNotEmpty() == true &&
                parameters.companion_is_close == "0")
            itemsArr.add(ProfileServiceViewModel(userId, profilePair.second))
        itemsArr.addAll(arrayOf(
                ProfileInterestViewModel(profilePair.second),
                ItemProfileBaseInfoViewModel(profilePair.first , profilePair.second),
                ProfileAboutModel(profilePair.first, profilePair.second))
        )


        val detail = profilePair.second
        // Each question_id is parsed as an index into the questions_arr string array. A
        // non-numeric id throws NumberFormatException, and an id outside the array throws an index
        // exception. An empty self_questions adds nothing.
        val questionsArr = detail.self_questions.map {
            ProfileQuestionViewModel(questionAnswer =
            QuestionAnswer(stringArrayRes(R.array
                    .questions_arr)[it.question_id.toInt()], it.answer))
        }
        itemsArr.addAll(questionsArr)

        itemsArr.addAll(arrayOf(
                ProfileSummaryViewModel(profilePair.first, profilePair.second),
                ItemProfileLookingViewModel(profilePair.second),
                ItemProfileLocationViewModel(profilePair.first),
                ItemProfileSeekingViewModel(profilePair.first, profilePair.second),
                ItemProfileOutsideViewModel(profilePair.second),
                ItemProfileOccupationViewModel(profilePair.first),
                ItemProfileLanguageViewModel(profilePair.second),
                ItemProfileFrailyViewModel(profilePair.second),
                ProfileIntroViewModel(profilePair.second)))


        itemsArr.addAll(arrayOf(
                ProfileDetailViewModel(profilePair.second),
                ProfileSugarViewModel(profilePair.first, profilePair.second),
                ProfileSugarSendViewModel(profilePair.first, profilePair.second)))
        return Observable.concat(itemsArr.map { it.just() })
    }

    private fun setupUserIdButton() {
        // Viewing a service account's profile hides the edit button, and nothing in this method
        // makes it visible again.
        if (isServiceAccount(userId)) {
            findViewById<ImageView>(ViewIds.editBtn).visibility = View.GONE
        }

        // The id button and its spacer show only when the signed-in user is a service account. A
        // null user or user_id counts as not one.
        if (UserService.user?.user_id?.let { isServiceAccount(it) } == true) {
            findViewById<Button>(ViewIds.userIdButton).text = userId
            findViewById<Space>(ViewIds.userIdSpace).visibility = View.VISIBLE
            findViewById<Button>(ViewIds.userIdButton).visibility = View.VISIBLE

            // Tapping copies the viewed user's id, not the signed-in user's, and posts a success
            // toast event.
            findViewById<Button>(ViewIds.userIdButton).setOnClickListener {
                userId.copyToClipboard()
                postEvent(ShowSuccessToast(stringRes(R.string.already_copied_to_clipboard)))
            }

        } else {
            findViewById<Button>(ViewIds.userIdButton).visibility = View.GONE
            findViewById<Space>(ViewIds.userIdSpace).visibility = View.GONE
        }
    }

    override fun createRequest(): BaseRequest2<ProfileData> = request

    override fun transformEvent(): Observable<com.adgvcxz.f_2> {
        // Three event sources are combined here, each paired with a condition. A UserUpdatedEvent
        // must carry this profile's userId, a PostMoments event needs this profile to be the
        // signed-in user's own, and a FlagHolder event needs enabled set. resume is set to false
        // in this chain.
        val refresh = Observable.Y(
                observeEvent(UserUpdatedEvent::class.java).W { it.userId }
                        .H { it == userId },
                observeEvent(PostMoments::class.java).H { userId == UserService.user?.user_id },
                observeEvent(FlagHolder::class.java).H { it.enabled })
                .W { com.adgvcxz.recyclerviewmodel.n }
                .C { resume = false }
        // Once the story list is empty, remove the item that holds it
        val delete = observeEvent(DeleteStory2::class.java).s(250, TimeUnit.MILLISECONDS)
                .I { _ ->
                    val storyItem = items().filterIsInstance<ProfileSectionViewModel>().firstOrNull()
                            ?.recyclerViewModel?.h() as com.adgvcxz.recyclerviewmodel.i_2?
                    if (storyItem?.d()?.isEmpty() == true) {
                        // Finds the story item's position in the current list. With no
                        // StoryProfileItemViewModel present, index is -1 and the other branch is
                        // used.
                        val index = items().indexOfFirst { it is StoryProfileItemViewModel }
                        if (index >= 0)
                            com.adgvcxz.recyclerviewmodel.o(listOf(index)).just()
                        else Observable.E<com.adgvcxz.recyclerviewmodel.o>()
                    } else Observable.E<com.adgvcxz.recyclerviewmodel.o>()
                }
        // Story deletions and the refresh sources feed one merged event stream.
        return Observable.merge(refresh, delete)
    }

    override fun transformMutation(): Observable<com.adgvcxz.i_2> {
        // emptyBefore holds the position of every ItemMomentsModel whose postId matches the
        // deleted moment, found by pairing each item with its index and keeping the matching
        // indices. For example, with items at positions 0..5 and a match at 4, it becomes [4].
        val delete = observeEvent(MomentHolder::class.java).I { holder ->
            val emptyBefore = ((viewModel.recyclerViewModel as BaseRecyclerViewModel)
                    .h() as com.adgvcxz.recyclerviewmodel.i_2)
                    .d().map { it.h() }
                    .mapIndexed { index, recyclerItem ->
                        index to (recyclerItem is ItemMomentsModel
                                && holder.moment.postId == recyclerItem.postId)
                    }.filter { it.second }.map { it.first }
                    .toMutableList()
            // When no matching item is on screen, the cache is left untouched as well.
            if (emptyBefore.isNotEmpty()) {
                // sizeBefore holds every moment item currently listed. It is used below to tell
                // whether all moments are being removed.
                val sizeBefore = ((viewModel.recyclerViewModel as BaseRecyclerViewModel)
                        .h() as com.adgvcxz.recyclerviewmodel.i_2)
                        .d().map { it.h() }
                        .filterIsInstance<ItemMomentsModel>()

                // Read the cached moments list (encrypted JSON) of this user
                val cache = UserMomentsListRequest(userId).cacheKey()
                var cachedMoments: MutableList<Moments>? = null
                if (cache != null) {
                    val dir = CacheManager.cacheDir(cache.dir)
                    // Without a stored file name, a random UUID name is used, which in practice
                    // matches no existing file, so the cache reads as absent.
                    val name = CacheManager.fileName(cache.key) ?: UUID.randomUUID().toString()
                    val file = File(dir, name)
                    var moments: List<Moments>? = null
                    try {
                        if (file.exists()) {
                            // Reads the whole file and AES-decrypts it with the cache key and IV.
                            // It then decodes the bytes as UTF-8 and parses the JSON as a List of
                            // Moments through the ParameterizedTypeImpl type.
                            FileInputStream(file).use { stream ->
                                val bytes = ByteArray(stream.available())
                                stream.read(bytes)
                                val type = ParameterizedTypeImpl(List::class.java, arrayOf<Type>(Moments::class.java))
                                moments = Gson().fromJson(String(AesCipher(CacheManager.cipherKey,
                                        CacheManager.cipherIv).decrypt(bytes), Charsets.UTF_8), type)
                            }
                        } else {
                            moments = null
                        }
                    } catch (e: Exception) {
                        // A file that fails to read, decrypt or parse is deleted, so later reads
                        // start from an empty list instead of failing again.
                        if (file.exists()) {
                            file.delete()
                        }
                        e.printStackTrace()
                    }
                    if (moments != null) {
                        cachedMoments = moments.toMutableList()
                    }
                }
                // A missing or unreadable cache becomes an empty list. Saving then writes back the
                // list without the deleted post.
                val list = cachedMoments ?: ArrayList()
                list.removeAll { moments ->
                    moments.postId == holder.moment.postId
                }
                // A fresh request is built here to get the same cache key. If cacheKey returns
                // null, nothing is saved.
                UserMomentsListRequest(userId).cacheKey()?.save(list)


                // When the matches cover every moment item, the position just before the first
                // match is added too. For example, one moment item at index 3 gives sizeBefore
                // size 1 and emptyBefore [3], so it becomes [3, 2].
                if (sizeBefore.size == emptyBefore.size) {
                    emptyBefore.add(emptyBefore.first() - 1)
                }

                // The collected positions, in this order, are wrapped with just() into a single
                // emission.
                com.adgvcxz.recyclerviewmodel.o(emptyBefore).just()

            } else Observable.E<com.adgvcxz.recyclerviewmodel.o>()
        }

        // Base mutations stay active, and moment deletions are added alongside them.
        return Observable.merge(super.transformMutation(), delete)
    }

    /**
     * Layout resource this screen reports to its base class.
     */
    override val layoutId: Int = R.layout.activity_user_profile
}

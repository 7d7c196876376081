/*
 * Builds the hot-user list: each RecommendUser from the paged HotUserListRequest is turned into
 * one or more row view models. Position 0 also yields the feature row and an optional ad, and
 * positions 4, 10, 16 and 22 may be preceded by a push-user row taken from cached push data.
 * Incoming SetData without any hot-user rows is replaced by the feature row alone. Refresh events
 * reset paging and scroll to the top, and a RefreshEvent first refetches push users and posts a
 * cache-clear event. Blocking a user removes that user's rows and rewrites every cached push list
 * without them.
 */
package com.ixbeno.ui.find.hotuser

import android.view.View
import com.adgvcxz.IModel
import com.adgvcxz.IMutation
import com.adgvcxz.addTo
import com.adgvcxz.IEvent
import com.adgvcxz.recyclerviewmodel.RecyclerAdapter
import com.adgvcxz.recyclerviewmodel.RecyclerItemViewModel
import com.adgvcxz.recyclerviewmodel.RemoveData
import com.adgvcxz.recyclerviewmodel.SetData
import com.adgvcxz.recyclerviewmodel.IView
import com.adgvcxz.recyclerviewmodel.Refresh
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.bumptech.glide.Glide
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.toObservable
import com.sudy.cougar.R
import com.ixbeno.content.response.PushUser
import com.ixbeno.content.response.RecommendUser
import com.ixbeno.items.find.ItemAdView
import com.ixbeno.items.find.ItemAdViewModel
import com.ixbeno.items.find.ItemHotUserModel
import com.ixbeno.items.find.ItemHotUserView
import com.ixbeno.items.find.ItemHotUserViewModel
import com.ixbeno.items.find.feature.ItemFeatureRecyclerViewModel
import com.ixbeno.items.find.feature.ItemFeatureView
import com.ixbeno.items.find.filter.FilterItemModel
import com.ixbeno.items.find.filter.FilterItemView
import com.ixbeno.items.find.push.ItemUserPushView
import com.ixbeno.items.find.push.ItemUserPushViewModel
import com.ixbeno.network.AesCipher
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.network.request.ad.AdListRequest
import com.ixbeno.network.request.find.HotUserListRequest
import com.ixbeno.network.request.find.UserPushRequest
import com.ixbeno.ui.find.FindRecyclerViewModel
import com.ixbeno.utils.BlockUser
import com.ixbeno.utils.CacheClearEvent
import com.ixbeno.utils.CacheManager
import com.ixbeno.utils.ParameterizedTypeImpl
import com.ixbeno.utils.RefreshEvent
import com.ixbeno.utils.RefreshEvent2
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Type
import java.util.UUID
import kotlin.random.Random

class HotUserListViewModel : FindRecyclerViewModel<RecommendUser>() {

    companion object {
        /**
         * Source positions that get a push row; the element at index i uses pushUsers[i].
         */
        val pushIndexes = listOf(4, 10, 16, 22)
    }

    override val layoutId: Int = R.layout.fragment_hot

    /**
     * Stays empty until position 0 is transformed, so push positions reached before that fall back
     * to plain user rows.
     */
    private var pushUsers = emptyList<Pair<String, List<PushUser>>>()

    /**
     * One instance is shared by the refresh flow, the cache read at position 0, the prefetch in
     * initBinding and the block cleanup through its requests map.
     */
    private val request = UserPushRequest()

    override fun createRequest(): BaseRequest2<RecommendUser> = HotUserListRequest()

    override fun afterTransformMutation(mutation: Observable<IMutation>): Observable<IMutation> {
        super.afterTransformMutation(mutation)
        return mutation
            .map {
                if (it is SetData) {
                    // Data with no hot-user rows, such as an empty result, shows only the feature
                    // row. The existing feature row is reused when present, so its state survives.
                    if (it.data.filterIsInstance<ItemHotUserViewModel>().isEmpty()) {
                        val feature =
                            items.filterIsInstance<ItemFeatureRecyclerViewModel>().firstOrNull()
                                ?: ItemFeatureRecyclerViewModel()
                        SetData(listOf(feature))
                    } else {
                        // 当前有用户不用添加特色页面
                        it
                    }
                } else {
                    it
                }
            }
    }

    override fun mergeEvents(event: Observable<IEvent>): Observable<IEvent> =
        Observable.merge<IEvent>(
            event,
            RefreshEvent2::class.java.toObservable()
                .doOnNext {
                    (listViewModel.request as? HotUserListRequest)?.reset()
                    recyclerView.scrollToPosition(0)
                }
                .map { Refresh },
            RefreshEvent::class.java.toObservable()
                .flatMap {
                    // The push list is fetched again before the list is reloaded, so the push rows
                    // read at position 0 come from fresh data.
                    request.requestList().catchError(false)
                }
                .doOnNext { CacheClearEvent.post() }
                .doOnNext {
                    (listViewModel.request as? HotUserListRequest)?.reset()
                    recyclerView.scrollToPosition(0)
                }
                .map { Refresh }
        )

    override fun transform(position: Int, model: RecommendUser): Observable<out RecyclerItemViewModel<out IModel>> {
        return when {
            position == 0 -> {
                // Push data is reread from cache for each first page, so pages after it see the
                // same snapshot.
                pushUsers = request.readListFromCache()
                val feature =
                    items.filterIsInstance<ItemFeatureRecyclerViewModel>().firstOrNull()?.just()
                        ?: ItemFeatureRecyclerViewModel().just()
                // The work moves to the io scheduler because the cache lookup below blocks on
                // get().
                val ad = AdListRequest().requestList().observeOn(Schedulers.io())
                    .flatMap<RecyclerItemViewModel<out IModel>> { models ->
                        val list = models.filter { it.filter() }
                        if (list.isNotEmpty()) {
                            // A random eligible ad is chosen; with 3 eligible ads the index is 0,
                            // 1 or 2.
                            val model = list[Random.nextInt(list.size)]
                            // With onlyRetrieveFromCache, get() throws when the image is not on
                            // disk, and that exception selects the deferred path in the catch
                            // block.
                            try {
                                // 图片已缓存时直接显示广告
                                Glide.with(requireContext()).downloadOnly().load(model.ad_image)
                                    .apply(
                                        RequestOptions().onlyRetrieveFromCache(true)
                                    )
                                    .submit()
                                    .get()
                                ItemAdViewModel(model).just()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // 图片未缓存，加载完成后再显示广告
                                Observable.create(AdImageSubscriber(this, model))
                            }
                        } else {
                            // When no ad passes filter(), no ad row is added.
                            Observable.empty()
                        }
                    }
                // Concat keeps the order: feature row, first user, then the ad once its observable
                // emits. A deferred ad therefore arrives last.
                Observable.concat<RecyclerItemViewModel<out IModel>>(
                    feature,
                    ItemHotUserViewModel(model, true).just(),
                    ad
                )
            }
            // Example: position 10 equals pushIndexes[1], so slot 1 of pushUsers is used.
            position == pushIndexes[0] -> generateUserPush(0, model)
            position == pushIndexes[1] -> generateUserPush(1, model)
            position == pushIndexes[2] -> generateUserPush(2, model)
            position == pushIndexes[3] -> generateUserPush(3, model)
            else -> ItemHotUserViewModel(model, false).just()
        }
    }

    override fun View.initBinding(adapter: RecyclerAdapter) {
        // Prefetches the push list so the cache is filled before position 0 reads it. Errors are
        // only printed.
        request.requestList()
            .subscribe({}, { it.printStackTrace() })
            .addTo(disposables)
        // 拉黑用户后从列表中移除，并从本地缓存的推送用户中删除
        BlockUser::class.java.toObservable()
            .subscribe { block ->
                val model = viewModel.recyclerViewModel
                val pushModelIndex = model.action
                // Collects the indexes of every hot-user row whose userId matches the blocked
                // user. Indexes refer to the current item list.
                val itemType = model.currentModel().items.map { it.currentModel() }
                    .mapIndexed { i, viewModel ->
                        i to (viewModel is ItemHotUserModel && (viewModel.userId == block.user))
                    }.filter { it.second }
                    .map { it.first }
                pushModelIndex.onNext(RemoveData(itemType))
                // Every cached push list is cleaned, not only the one on screen.
                request.requests.values.forEach { value ->
                    val cacheKey = value.cache
                    val key = cacheKey.key
                    val path = cacheKey.dirName
                    val file = with(CacheManager) {
                        File(getCacheDir(path), fileName(key))
                    }
                    var data: List<PushUser>? = null
                    try {
                        if (file.exists()) {
                            val stream = FileInputStream(file)
                            // The whole file is read in one call, with the buffer sized by
                            // available().
                            val byte = stream.use { ByteArray(it.available()).also { b -> it.read(b) } }
                            val type = ParameterizedTypeImpl(
                                List::class.java,
                                arrayOf<Type>(PushUser::class.java)
                            )
                            // The cache is AES-decrypted with the CacheManager key and IV, then
                            // parsed as a List of PushUser.
                            data = Gson().fromJson<List<PushUser>>(
                                String(
                                    AesCipher(
                                        CacheManager.aesKey(),
                                        CacheManager.aesIv()
                                    ).decrypt(byte)
                                ), type
                            )
                            stream.close()
                        }
                    } catch (e: Exception) {
                        // A cache file that cannot be read or parsed is deleted so it is not tried
                        // again.
                        if (file.exists()) {
                            file.delete()
                        }
                        e.printStackTrace()
                    }
                    // Saves the list without the blocked user. When the file was missing or
                    // unreadable, data is still null and null is passed.
                    cacheKey.save(data?.filter { it.user_id != block.user })
                }
            }
            .addTo(disposables)
    }

    /**
     * Chooses the row view by view model type. Every other type, including hot-user rows, gets
     * ItemHotUserView.
     */
    override fun createItemView(viewModel: RecyclerItemViewModel<out IModel>): IView<*, *> {
        return when (viewModel) {
            is ItemFeatureRecyclerViewModel -> ItemFeatureView()
            is ItemUserPushViewModel -> ItemUserPushView()
            is FilterItemModel -> FilterItemView()
            is ItemAdViewModel -> ItemAdView()
            else -> ItemHotUserView(this)
        }
    }

    /**
     * Inserts a push row ahead of the user only when pushUsers has an entry for the slot, and then
     * marks the user row true. For example, with 2 cached entries, slot 3 yields only a plain user
     * row marked false.
     */
    private fun generateUserPush(position: Int, user: RecommendUser): Observable<out RecyclerItemViewModel<out IModel>> {
        return if (position < pushUsers.size) {
            Observable.concat<RecyclerItemViewModel<out IModel>>(
                ItemUserPushViewModel(
                    pushUsers[position].first,
                    pushUsers[position].second.toTypedArray()
                ).just(),
                ItemHotUserViewModel(user, true).just()
            )
        } else {
            ItemHotUserViewModel(user, false).just()
        }
    }
}

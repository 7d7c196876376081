/*
 * Serves a feed of TapitUser cards with a daily limit. requestList allows a network load only when
 * rounds remain for the day, the profile is complete and the cooldown since the last card action
 * has passed; it then parses the reply and keeps the cards in the model's cache. Every status
 * change goes to statusListener together with the stored last-action time. Round, action time, ad
 * count and the first-request flag live in UserService prefs, so they outlast this object.
 * removeUser, dropUser and likeUser use up cards and record the time that starts the next
 * cooldown.
 */
package com.ixbeno.network.request

import com.adgvcxz.addTo
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.httpScheduler
import com.ixbeno.UserService
import com.ixbeno.content.ListResponse
import com.ixbeno.content.request.GetTapIt
import com.ixbeno.content.request.LikeUser
import com.ixbeno.content.response.TapitUser
import com.ixbeno.gson
import com.ixbeno.network.ApiThrowable
import com.ixbeno.network.base.BaseRequest2
import com.ixbeno.network.requestList
import com.ixbeno.tapitCountPerTime
import com.ixbeno.tapitInterval
import com.ixbeno.tapitSkimThroughTimesNew
import com.ixbeno.tapitSkimThroughTimesOld
import com.ixbeno.tapitSkimThroughTimesVip
import com.ixbeno.ui.tapit.TapitFilter
import com.ixbeno.utils.AdManager
import com.ixbeno.utils.CacheKey
import com.ixbeno.utils.ParameterizedTypeImpl
import com.ixbeno.utils.enums.BuildType
import com.ixbeno.utils.ex.ChatTargetChecker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * model supplies the request, the filter and the persistent card cache; statusListener receives
 * each new status with lastDate.
 */
class TapItListRequest(
    private val model: GetTapIt = GetTapIt(),
    private val statusListener: (status: Int, lastDate: Long) -> Unit = { _, _ -> }
) : BaseRequest2<TapitUser> {

    /**
     * 状态
     * 0 正常
     * 1 加载中
     * 2 显示无内容placeholder
     * 3 显示错误placeholder
     * 4 需要接口返回的时间间隔
     *
     * 5 需要填写净资产
     * 6 需要填写学历
     * 7 需要填写交友动机
     * 8 需要填写社交账号
     * 9 需要看广告
     * */
    var status = 0
        set(value) {
            // Only status 2 is rewritten: for non-VIP users it becomes 9 unless the ad limit is
            // reached or no ad is available.
            var realStatus = value
            if (value == 2) {
                if (UserService.isVip()) {//会员, 无需广告计数
                } else {
                    // "tapitAds" holds "millis,count"; a missing value reads as today with count
                    // 0.
                    val temp = UserService.getPrefs()
                        ?.getString("tapitAds", "${System.currentTimeMillis()},0")
                        ?.split(",")
                    val adDate = temp?.get(0)?.toLong()
                    // Example: a same-day count of 3 with an ad available gives 9; a count of 5
                    // gives 2. On a different day the count is ignored, so an available ad gives
                    // 9.
                    realStatus = if (temp != null && adDate != null
                        && ((ChatTargetChecker.isSameDay(adDate, System.currentTimeMillis())
                                && temp[1].toInt() >= 5) || !AdManager.hasAd(false))
                    ) {
                        2
                    } else {
                        9
                    }
                }
            }
            // Repeated values are dropped, so the listener fires only on real changes.
            if (field == realStatus) {
                return
            }
            field = realStatus
            statusListener.invoke(realStatus, lastDate)
        }

    var round = 0
        get() {
            // The stored round resets on a new calendar day. The yyyyMMdd strings of now and
            // lastDate are compared, and on a mismatch 0 is written back and returned.
            if (SimpleDateFormat(
                    "yyyyMMdd",
                    Locale.US
                ).format(System.currentTimeMillis())
                != SimpleDateFormat(
                    "yyyyMMdd",
                    Locale.US
                ).format(lastDate)
            ) {
                UserService.getPrefs()?.edit2()?.run {
                    putInt("tapitRound", 0)
                }?.apply()
                return 0
            } else {
                return UserService.getPrefs()?.getInt2("tapitRound", 0) ?: 0
            }
        }
        private set

    // Always read from the "tapitDate" pref, which saveDate writes.
    var lastDate = 0L
        get() {
            return UserService.getPrefs()?.getLong("tapitDate", 0) ?: 0
        }
        private set

    private var cache: List<TapitUser>

    private var loading = false

    // Returns the in-memory list that init loads and saveCache replaces.
    override fun readListFromCache() = cache

    // 从未请求过时, 跳过个人信息完善环节
    private var ignoreComplete = !(UserService.getPrefs()?.getBoolean("hasRequestTapit", false)
        ?: false)

    init {
        // Starts from the model's persisted cache, so cards not yet acted on survive recreation.
        this.cache = model.cache.getCache()
    }

    override fun requestList(refresh: Boolean?): Observable<List<TapitUser>> {
        // Without a user this completes with no items and leaves the status unchanged.
        if (UserService.getUser() == null) return Observable.empty()
        Timber.e("request $round ${cache.isNotEmpty()}  ${cache.size}  $tapitCountPerTime")
        // After the first round, a non-empty cache smaller than tapitCountPerTime is reported as
        // status 2 instead of loading more.
        if (round > 0 && cache.isNotEmpty() && cache.size < tapitCountPerTime) {
            status = 2
            return Observable.empty()
        }
        Timber.e("maxCount  $maxCount")
        // Example: with maxCount 3 and round 3, the else branch sets status 2, which the status
        // setter may turn into 9.
        if (round < maxCount) {
            Timber.e("maxCount111")
            // needsProfileCompletion has already set status 5 to 8 when it returns true.
            if (needsProfileCompletion() && !ignoreComplete) {
                return Observable.empty()
            }
            Timber.e("maxCount111222")

            // 距上次操作未满间隔时间, 进入倒计时
            if (System.currentTimeMillis() - lastDate < (tapitInterval - 1) * 1000
                && !ignoreComplete && !loading
            ) {
                // The cooldown check needs ignoreComplete false and loading false. Example: with
                // tapitInterval 10 and the last action 5 s ago, 5000 < 9000 gives status 4.
                status = 4
                return Observable.empty()
            }
        } else {
            Timber.e("request2====")
            status = 2
            return Observable.empty()
        }
        loading = false
        status = 1
        // Type and filter are refreshed from the current user on each call; the filter falls back
        // to a default TapitFilter.
        model.type = UserService.getUser()?.type ?: ""
        model.setFilter(CacheKey.forUser(UserService.getUser()?.user_id).read<TapitFilter>() ?: TapitFilter())
        return model.requestList {
            parseList(it)
        }
            .httpScheduler()
            .compose {
                // 3: 错误状态
                when (3) {
                    BuildType.catchNotShowError -> it.catchError(false)
                    BuildType.catchShowError -> it.catchError(true)
                    else -> it
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // Errors set status 3 before the following catchError(true) handles them.
                status = 3
            }
            .catchError(true)
            .doOnNext {
                // After a success, later calls apply the profile and cooldown checks, and
                // hasRequestTapit keeps that for new instances.
                ignoreComplete = false
                UserService.getPrefs()?.edit2()?.run {
                    putBoolean("hasRequestTapit", true)
                }?.apply()
                UserService.requestStateInfo()
                    .catchError(false)
                    .subscribe()
                    .addTo(UserService.disposables)
                // Cards are stored and the round advanced before the status changes. An empty list
                // makes the listener see 0 and then 2.
                saveCache(it)
                // round is read again through its getter, so on a new day this saves 1.
                saveRound(round + 1)
                status = 0
                Timber.e("request1 ${it.isEmpty()}")
                if (it.isEmpty()) {
                    status = 2
                }
            }
    }

    // Removes the card and records the action time. When the cache runs empty it shows the
    // countdown (4) if rounds remain and the profile is complete, or the day-over state (2)
    // otherwise.
    fun removeUser(id: String) {
        saveCache(cache.filter {
            id != it.user_id
        })
        saveDate(System.currentTimeMillis())
        if (cache.isEmpty()) {
            if (round < maxCount) {
                if (needsProfileCompletion()) {
                    return
                }
                status = 4
            } else {
                status = 2
            }
        }
    }

    // Same steps as removeUser, without a server call.
    fun dropUser(id: String) {
        saveCache(cache.filter {
            id != it.user_id
        })
        saveDate(System.currentTimeMillis())
        if (cache.isEmpty()) {
            if (round < maxCount) {
                if (needsProfileCompletion()) {
                    return
                }
                status = 4
            } else {
                status = 2
            }
        }
    }

    // Sends "1" for like and "2" otherwise, and updates SudyDetailRequest once the request
    // succeeds. The card is removed at once, without waiting for the reply.
    fun likeUser(id: String, isLike: Boolean) {
        if (UserService.getUser() == null) return
        if (isLike) {
            LikeUser(id, "1")
        } else {
            LikeUser(id, "2")
        }.request().doOnNext {
            SudyDetailRequest(id).updateLike(isLike)
        }
            .catchError(false)
            .subscribe()
            .addTo(UserService.disposables)
        saveCache(cache.filter {
            id != it.user_id
        })
        saveDate(System.currentTimeMillis())
        if (cache.isEmpty()) {
            if (round < maxCount) {
                if (needsProfileCompletion()) {
                    return
                }
                status = 4
            } else {
                status = 2
            }
        }
    }

    // Empties the cache and sets both flags, so a later requestList skips the cooldown and profile
    // gates.
    override fun dispose() {
        super.dispose()
        saveCache(listOf())
        ignoreComplete = true
        loading = true
    }

    // Builds the ListResponse type from model.responseItem(). Any code other than "200" throws
    // ApiThrowable carrying that code.
    fun parseList(content: String): List<TapitUser> {
        gson.fromJson<ListResponse<TapitUser>>(
            content,
            ParameterizedTypeImpl(ListResponse::class.java, arrayOf<Type>(model.responseItem()))
        ).let {
            if (it.code != "200") {
                throw ApiThrowable(it.code)
            }
            return it.data
        }
    }

    // Reads the count whatever day is stored. Example: "…,2" gives 2; a missing or non-numeric
    // part gives 0.
    val adCount: Int
        get() {
            val temp = UserService.getPrefs()
                ?.getString("tapitAds", "${System.currentTimeMillis()},0")
                ?.split(",")?.get(1)
            if (temp.isNullOrEmpty()) return 0
            return temp.toIntOrNull() ?: 0
        }

    // Example: a certified non-VIP user with tapitSkimThroughTimesOld 3 and adCount 2 gets 5
    // rounds.
    val maxCount: Int
        get() {
            val count = if (UserService.isVip()) {
                tapitSkimThroughTimesVip
            } else if (UserService.isCertified()) {
                tapitSkimThroughTimesOld
            } else {
                tapitSkimThroughTimesNew
            }
            return count + adCount
        }

    // Each shown ad sets the timestamp to now and adds one to the count, so the date part is that
    // of the latest ad.
    fun recordAdShown() {
        UserService.getPrefs()?.edit2()?.run {
            putString("tapitAds", "${System.currentTimeMillis()},${adCount + 1}")
        }?.apply()
    }

    // Checks run in order and the first missing item sets the status. A D user missing both net
    // assets and motive sees 5 first.
    private fun needsProfileCompletion(): Boolean {
        if (UserService.isTypeD()
            && //D级用户, 强制完善净资产
            UserService.getUser()?.net_assets.isNullOrEmpty()
        ) {
            status = 5
            return true
        }
        if (!UserService.isTypeD()
            && //非D级用户, 强制完善学历
            UserService.getUser()?.education.isNullOrEmpty()
        ) {
            status = 6
            return true
        }
        if (UserService.getProfile()?.second?.looking_for.isNullOrEmpty()) {
            status = 7 //强制完善交友动机
            return true
        }
        if (UserService.getProfile()?.second?.contact_info.isNullOrEmpty()) {
            //非D级用户且未点过跳过, 强制完善社交账号
            if (UserService.getPrefs()?.getBoolean("clickedTapitSkip", false) != true
                && !UserService.isTypeD()
            ) {
                status = 8
                return true
            }
        }
        return false
    }

    // Keeps the in-memory list and the model's persistent cache in step.
    private fun saveCache(it: List<TapitUser>) {
        this.cache = it
        model.cache.save(it)
    }

    // The "tapitRound" pref is what the round getter reads back.
    private fun saveRound(it: Int) {
        this.round = it
        UserService.getPrefs()?.edit2()?.run {
            putInt("tapitRound", it)
        }?.apply()
    }

    // The "tapitDate" pref feeds lastDate, the cooldown and the daily round reset.
    private fun saveDate(it: Long) {
        this.lastDate = it
        UserService.getPrefs()?.edit2()?.run {
            putLong("tapitDate", it)
        }?.apply()
    }

    // Sets the flag that turns off requestList's profile and cooldown gates while true.
    fun setIgnoreComplete(it: Boolean) {
        this.ignoreComplete = it
    }

    /** Drops the kept cards, so the next load asks the server for new ones. */
    fun clearCache() = saveCache(listOf())

    companion object {
        /** The day's rounds are used up: the wait until midnight. */
        const val tomorrow = 2

        /** The same wait, which a rewarded ad can end. */
        const val tomorrowUnlock = 9
    }
}

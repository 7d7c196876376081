/*
 * Wraps the Rong IM SDK in a singleton that handles setup once a stored agreement flag is found,
 * connecting with a token, logout, blacklist calls and user-info lookups. init sets initialized,
 * and later calls such as logout2 and clearNotifications check it. connectIfLoggedIn takes a
 * cached or freshly requested token into connectWithToken, where TokenConnectCallback turns the
 * SDK result into an Observable, and the connecting flag turns repeat calls away. The users map is
 * shared by getUserInfo, which the SDK calls and which must answer at once, and by fetchUserInfo;
 * both write results into the map and into the SDK's own user cache.
 */
package com.ixbeno.utils.rong

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import androidx.core.net.toUri
import com.adgvcxz.addTo
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.just
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.string
import com.sudy.cougar.R
import com.ixbeno.content.request.IMGetUser
import com.ixbeno.content.response.IMUserInfo
import com.ixbeno.dialog.runOrShowAuthorization
import com.ixbeno.isPrivacyAccepted
import com.ixbeno.network.ApiThrowable
import com.ixbeno.network.request.im.GetIMTokenRequest
import com.ixbeno.UserService
import com.ixbeno.utils.RemoveFromBlacklistEvent
import com.ixbeno.utils.ex.app
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.rong.imkit.DefaultExtensionModule
import io.rong.imkit.RongExtensionManager
import io.rong.imkit.RongIM
import io.rong.imkit.utils.SystemUtils
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.UserInfo
import io.rong.message.RichContentMessage
import io.rong.push.RongPushClient

object IMUtil : RongIM.UserInfoProvider {

    /**
     * Set once by init and never cleared; it makes repeat init calls no-ops and gates the logout
     * and notification calls.
     */
    private var initialized: Boolean = false

    /**
     * Set when a connect attempt starts; it is still true after a successful connect.
     */
    private var connecting: Boolean = false

    /**
     * 用户信息缓存。
     *
     * UserInfoProvider 要求同步返回数据，我们这里只能取出之前获取到的数据（如果有），再异步刷新，
     * 并在请求回调中调用 RongIM.getInstance().refreshUserInfoCache(UserInfo) 刷新 IM SDK 缓存的数据。
     */
    private val users: MutableMap<String, UserInfo> = mutableMapOf()

    fun init(app: Application) {
        // The agreement flag is read from the "sudy" preferences first, with the default
        // preferences as a fallback; a true value found there is copied into "sudy" so later calls
        // find it in the first place.
        val preferenceSudy = app.getSharedPreferences(
            "sudy", Context.MODE_PRIVATE)
        var agreed = preferenceSudy.getBoolean("Agree ID", false)
        if (!agreed) {
            agreed = PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("Agree ID", false)
            if (agreed) {
                preferenceSudy.edit().putBoolean("Agree ID", true).apply()
            }
        }
        // Without agreement nothing is set up and initialized stays false, so a later call can
        // still initialize once the flag is stored.
        if (!agreed || initialized) {
            return
        }
        val appInfo = app.applicationInfo
        initialized = true
        RongIM.init(app)
        val curProcessName = SystemUtils.getCurProcessName(app.applicationContext)
        // Message setup runs only in the main process, whose name equals the package name; other
        // processes that load the SDK skip it.
        if (appInfo.packageName == curProcessName) {
            IMMessage.init()
        }
        // Replaces the SDK's default extension module with SudyExtensionModule; if no
        // DefaultExtensionModule is registered, nothing changes.
        RongExtensionManager.getInstance().extensionModules?.run {
            firstOrNull {
                it is DefaultExtensionModule
            }?.run {
                RongExtensionManager.getInstance().apply {
                    unregisterExtensionModule(this@run)
                    registerExtensionModule(SudyExtensionModule())
                }
            }
        }
        RongIM.setUserInfoProvider(IMUtil, true)
    }

    /**
     * The SDK work runs on each subscription, and TokenConnectCallback ends the stream with true
     * on success or with an error.
     */
    private fun connectWithToken(token: String): Observable<Boolean> = Observable.create<Boolean> {
        RongIM.getInstance().voiceMessageType = RongIM.VoiceMessageType.HighQuality
        RongIM.getInstance().setReadReceiptConversationTypeList()
        RongIM.connect(token, TokenConnectCallback(it))
    }

    fun connectIfLoggedIn(): Observable<Boolean> {
        // connecting is cleared by logout2 or by a failed attempt; otherwise later calls return empty.
        if (!isPrivacyAccepted || connecting || UserService.getUser()?.realname.isNullOrEmpty()) {
            return Observable.empty()
        }
        connecting = true
        setCurrentUser()
        val request = GetIMTokenRequest()
        val imToken = request.readFromCache()?.im_token
        // A cached token skips the network; otherwise retry(3) resubscribes after a failure, so
        // the request is tried up to four times.
        val token = if (imToken != null) imToken.just() else null
        return (token ?: (request.request()
            .retry(3L)
            .map { it.im_token }))
            .flatMap { connectWithToken(it) }
            .doOnError { connecting = false }
            .catchError(false)
    }

    /**
     * Shuts down both the UI-kit and client layers, and calls the UI-kit logout only if init ran;
     * clearing connecting lets connectIfLoggedIn start again.
     */
    fun logout2() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect()
            if (initialized) {
                RongIM.getInstance().logout()
            }
        }
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().disconnect()
            RongIMClient.getInstance().logout()
        }
        RongIM.getInstance().currentUserInfo = null
        connecting = false
    }

    fun addToBlacklist2(userId: String) {
        RongIMClient.getInstance().addToBlacklist(userId, null)
    }

    fun removeFromBlacklist2(userId: String) {
        RongIMClient.getInstance().removeFromBlacklist(userId, null)
        // The removal callback is null, so the event is posted without waiting for the SDK's
        // result.
        RemoveFromBlacklistEvent(userId).post()
    }

    /**
     * A cached entry is returned at once. On error code "50005", a "deleted" placeholder passes
     * through map and is cached and pushed to the IM cache. Other errors end the stream empty.
     */
    fun fetchUserInfo(userId: String): Observable<UserInfo> {
        return users[userId]?.let {
            Observable.just(it)
        } ?: IMGetUser(userId)
            .request()
            .onErrorResumeNext(Function<Throwable, Observable<IMUserInfo>> {
                if (it is ApiThrowable && it.code == "50005") {
                    val info = UserInfo(userId, "deleted", "".toUri())
                    info.extra = ""
                    users[userId] = info
                    RongIM.getInstance().refreshUserInfoCache(info)
                    Observable.just(IMUserInfo(userId, "deleted", "", "", "0"))
                } else {
                    Observable.empty()
                }
            })
            .map {
                val info = UserInfo(it.user_id, it.realname, it.avatar.toUri())
                info.extra = it.is_super_like_me
                users[userId] = info
                RongIM.getInstance().refreshUserInfoCache(info)
                info
            }
    }

    override fun getUserInfo(userId: String): UserInfo? {
        // A cached user is returned at once; otherwise a request starts, and its result reaches
        // the SDK later through refreshUserInfoCache.
        return users[userId] ?: IMGetUser(userId)
            .request()
            .catchError {
                if (it is ApiThrowable && it.code == "50005") {
                    val info = UserInfo(userId, "deleted", "".toUri())
                    info.extra = ""
                    users[userId] = info
                    RongIM.getInstance().refreshUserInfoCache(info)
                }
            }
            .subscribe {
                val info = UserInfo(it.user_id, it.realname, it.avatar.toUri())
                info.extra = it.is_super_like_me
                users[userId] = info
                RongIM.getInstance().refreshUserInfoCache(info)
            }
            .apply {
                // The subscription is added to the application's disposables, not tied to any
                // screen.
                addTo(app().disposables)
            }
            .let {
                // Whatever the subscription returns, a cache miss always answers null.
                null
            }
    }

    fun clearNotifications() {
        if (initialized) {
            RongPushClient.clearAllNotifications(app())
        }
    }

    fun startPrivateChat(
        context: Context,
        userId: String,
        displayName: String? = null
    ) {
        context.runOrShowAuthorization {
            RongIM.getInstance().startPrivateChat(context, userId, displayName)
        }
    }

    /**
     * Reads only the map and never starts a request.
     */
    fun getCachedUserInfo(userId: String): UserInfo? = users[userId]

    fun sendSuperLikeMessage(userId: String) {
        IMMessage.sendMessage2(
            userId, RichContentMessage.obtain(
                R.string.i_super_like_you.string, R.string.you_special_for_me.string,
                "https://assets.example/public/match/ic_tapit_superlike.png"
            ), R.string.i_super_like_you.string
        )
    }

    fun setCurrentUser() {
        // When the user service has no IM user info, the SDK's current user is left as it was.
        UserService.getImUserInfo()?.let {
            RongIM.getInstance().currentUserInfo = it
        }
    }
}

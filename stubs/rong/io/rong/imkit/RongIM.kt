// Stand-in for the RongCloud IM SDK (io.rong.*, not served by any registry here): the kit's entry. It
// keeps the app's providers and listeners, the user-info cache and the current user, opens chats and
// hands connecting, sending and the store to RongIMClient.
package io.rong.imkit

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import io.rong.imkit.model.UIConversation
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.LocationMessage

class RongIM private constructor() {

    interface UserInfoProvider {
        /** Answers at once; null when unknown (the app then calls refreshUserInfoCache later). */
        fun getUserInfo(userId: String): UserInfo?
    }

    interface LocationProvider {
        fun onStartLocation(context: Context, locationCallback: LocationCallback)

        interface LocationCallback {
            fun onSuccess(message: LocationMessage)
            fun onFailure(reason: String)
        }
    }

    interface ConversationListBehaviorListener {
        fun onConversationPortraitClick(context: Context, conversationType: Conversation.ConversationType?, s: String?): Boolean
        fun onConversationPortraitLongClick(context: Context?, conversationType: Conversation.ConversationType?, s: String?): Boolean
        fun onConversationLongClick(context: Context?, v: View?, uiConversation: UIConversation): Boolean
        fun onConversationClick(context: Context, v: View?, uiConversation: UIConversation): Boolean
    }

    interface ConversationClickListener {
        fun onUserPortraitClick(context: Context, type: Conversation.ConversationType, user: UserInfo, s: String): Boolean
        fun onUserPortraitLongClick(context: Context?, type: Conversation.ConversationType?, user: UserInfo?, s: String?): Boolean
        fun onMessageClick(context: Context, v: View, message: Message): Boolean
        fun onMessageLinkClick(context: Context?, link: String?, message: Message?): Boolean
        fun onMessageLongClick(context: Context, view: View?, message: Message): Boolean
    }

    enum class VoiceMessageType { Ordinary, HighQuality }

    var currentUserInfo: UserInfo? = null
    var voiceMessageType = VoiceMessageType.Ordinary
    // Kept only: the wire has no field for the sender's info, and no read receipts
    private var messageAttachedUserInfo = false
    private var readReceiptConversationTypes = emptyList<Conversation.ConversationType>()
    private val userCache = mutableMapOf<String, UserInfo>()

    fun disconnect() = RongIMClient.getInstance().disconnect()

    fun logout() {
        RongIMClient.getInstance().logout()
        userCache.clear()
    }

    fun setMessageAttachedUserInfo(attached: Boolean) {
        messageAttachedUserInfo = attached
    }

    fun setReadReceiptConversationTypeList(vararg types: Conversation.ConversationType) {
        readReceiptConversationTypes = types.toList()
    }

    /** From the cache, else from the provider (cached when the app asked for caching). */
    fun getUserInfo(userId: String): UserInfo? =
        userCache[userId] ?: userInfoProvider?.getUserInfo(userId)?.also { if (cacheUserInfo) userCache[userId] = it }

    fun refreshUserInfoCache(info: UserInfo) {
        userCache[info.userId] = info
        RongIMClient.getInstance().notifyStore()
    }

    /** Opens the app's conversation screen through its uri, as the app's manifest declares it. */
    fun startPrivateChat(context: Context, targetId: String, title: String?) {
        val uri = Uri.parse("rong://" + context.packageName).buildUpon()
            .appendPath("conversation")
            .appendPath(Conversation.ConversationType.PRIVATE.getName())
            .appendQueryParameter("targetId", targetId)
            .appendQueryParameter("title", title.orEmpty())
            .build()
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(context.packageName)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun sendMessage(message: Message, pushContent: String?, pushData: String?, callback: IRongCallback.ISendMessageCallback?) =
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback)

    /** The SDK rendered a map picture first; here the location goes as it is. */
    fun sendLocationMessage(message: Message, pushContent: String?, pushData: String?, callback: IRongCallback.ISendMessageCallback?) =
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback)

    fun deleteMessages(messageIds: IntArray, callback: RongIMClient.ResultCallback<Boolean>?) =
        RongIMClient.getInstance().deleteMessages(messageIds, callback)

    companion object {
        private val instance = RongIM()
        private var userInfoProvider: UserInfoProvider? = null
        private var cacheUserInfo = false
        internal var locationProvider: LocationProvider? = null
        internal var conversationClickListener: ConversationClickListener? = null
        // For the conversation list, which is the app's own tab here
        var conversationListBehaviorListener: ConversationListBehaviorListener? = null
            private set

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun init(application: Application) {
            RongContext.init(application)
            RongExtensionManager.getInstance().apply {
                if (extensionModules.isEmpty()) registerExtensionModule(DefaultExtensionModule())
            }
        }

        @JvmStatic
        fun connect(token: String, callback: RongIMClient.ConnectCallback?) =
            RongIMClient.getInstance().connect(token, callback)

        // With caching on, user info here is kept only in an in-memory map that logout clears,
        // whereas the RongCloud kit also keeps cached user info in a local database.
        @JvmStatic
        fun setUserInfoProvider(provider: UserInfoProvider?, isCacheUserInfo: Boolean) {
            userInfoProvider = provider
            cacheUserInfo = isCacheUserInfo
        }

        @JvmStatic
        fun setLocationProvider(provider: LocationProvider?) {
            locationProvider = provider
        }

        @JvmStatic
        fun setConversationListBehaviorListener(listener: ConversationListBehaviorListener?) {
            conversationListBehaviorListener = listener
        }

        @JvmStatic
        fun setOnReceiveMessageListener(listener: RongIMClient.OnReceiveMessageListener?) =
            RongIMClient.setOnReceiveMessageListener(listener)

        @JvmStatic
        fun setConversationClickListener(listener: ConversationClickListener?) {
            conversationClickListener = listener
        }
    }
}

/*
 * Keeps the signed-in account as a process-wide singleton. On first access it restores the User
 * from a legacy preferences entry, moving credentials, IM token and per-user flags, or else from
 * an AES-encrypted file cache. Changes go through changeUserWith, which edits a copy and hands it
 * to changeUser. changeUser persists the copy, posts update events and, when the user id differs,
 * disposes old subscriptions and starts state, ads, price and badge requests. The state and
 * showAds fields hold server flags that the permission and verification queries read, and every Rx
 * subscription started here is collected in one CompositeDisposable.
 */
package com.ixbeno

import android.net.Uri
import android.preference.PreferenceManager
import android.util.Base64
import app.log.Logger
import com.adgvcxz.addTo
import com.google.gson.Gson
import com.ixbeno.gson
import com.torririx.base.geo.LatLng
import com.torririx.base.util.AppPrefs
import com.torririx.base.util.PreferenceStore
import com.torririx.base.util.ex.httpScheduler
import com.torririx.base.util.ex.catchError
import com.torririx.base.util.ex.post
import com.torririx.base.util.ex.toObservable
import com.torririx.base.util.ex.just
import com.ixbeno.content.other.SudyFilterModel
import com.ixbeno.content.request.GetBeautyVerifyInfo
import com.ixbeno.content.request.GetIncomeVerifyInfo
import com.ixbeno.content.response.IMToken
import com.ixbeno.content.response.IncomeVerifyInfo
import com.ixbeno.content.response.ShowAds
import com.ixbeno.content.response.StateInfo
import com.ixbeno.content.response.User
import com.ixbeno.content.response.UserDetail
import com.ixbeno.content.response.UserProfile
import com.ixbeno.network.AesCipher
import com.ixbeno.network.pwdAes
import com.ixbeno.network.request.ProfileCacheRequest
import com.ixbeno.network.request.UserProfileRequest
import com.ixbeno.network.request.account.DeviceRequest
import com.ixbeno.network.request.account.GetShowAdsRequest
import com.ixbeno.network.request.login.LoginRequest
import com.ixbeno.network.request.purchase.SugarRequest
import com.ixbeno.network.request.purchase.SuperLikePriceRequest
import com.ixbeno.network.request.purchase.VipPriceRequest
import com.ixbeno.network.request.account.StateInfoRequest
import com.ixbeno.network.request.account.UserCacheRequest
import com.ixbeno.utils.AppInitializer
import com.ixbeno.utils.BecomeVip
import com.ixbeno.utils.BecomeVipFailure
import com.ixbeno.utils.CacheKey
import com.ixbeno.utils.CacheManager
import com.ixbeno.utils.CertifiedByServer
import com.ixbeno.utils.CoinManager
import com.ixbeno.utils.GenderMismatchEvent
import com.ixbeno.utils.HideVerifyEvent
import com.ixbeno.utils.LogoutEvent
import com.ixbeno.utils.MessageManager
import com.ixbeno.utils.RefreshEvent
import com.ixbeno.utils.RemoveAllAdsEvent
import com.ixbeno.utils.ShowAdsEvent
import com.ixbeno.utils.StateUpdatedEvent
import com.ixbeno.utils.StringCipher
import com.ixbeno.utils.UnreadBadgeManager
import com.ixbeno.utils.UserDetailRepository
import com.ixbeno.utils.UserUpdatedEvent
import com.ixbeno.utils.UserVoteOut
import com.ixbeno.utils.VerifyStateEvent
import com.ixbeno.utils.enums.MessagePermission
import com.ixbeno.utils.ex.appContext
import com.ixbeno.utils.location.LocationHelper
import com.ixbeno.utils.rong.IMUtil
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.rong.imlib.model.UserInfo
import java.io.File
import java.io.FileInputStream
import java.util.UUID

object UserService {
    /**
     * Holds every subscription started by this object. changeUser clears it whenever the user id
     * changes, sign-out included, which disposes the previous account's pending requests.
     */
    val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Runs once, when the object is first touched. Any exception in the try block, including the
     * one thrown on purpose for an empty entry, switches to the file-cache branch. If that branch
     * also finds nothing, user stays null.
     */
    private var user: User? = try {
        val sharedPreferences = AppPrefs
        val data = sharedPreferences.getString("user")
        // an empty entry falls back to the encrypted file cache below
        if (data.isEmpty()) throw RuntimeException()

        // The legacy entry is blanked before it is parsed, so this migration runs at most once; a
        // parse failure after this point still lands in the file-cache branch.
        val editor = sharedPreferences.edit()
        editor.putString("user", "")
        editor.apply()
        val model = gson.fromJson(data, User::class.java)
        val thirdUserId = model.third_user_id
        val thirdUserPlatform = model.platform
        // The legacy password arrives encrypted with StringCipher and is stored again through
        // savePassword, which uses pwdAes and Base64 instead.
        val sudy: String? = StringCipher.decrypt(model.sudy, "<PASSWORD_CIPHER_KEY>")
        // Wipes any credentials left from earlier, so only values taken from this record remain
        // afterwards.
        clearCredentials()
        if (thirdUserId != null && thirdUserPlatform != null) {
            saveThirdUser(thirdUserPlatform, thirdUserId)
        }

        if (!sudy.isNullOrEmpty()) {
            savePassword(sudy)
        }
        if (!model.rong_token.isNullOrEmpty()) {
            // Moves the IM token into the per-user cache of UserCacheRequest. If that cache is
            // null, the token is dropped.
            val cache = UserCacheRequest(model.user_id).cache
            cache?.save(IMToken(model.rong_token!!))
        }
        if (!model.e_mail.isNullOrEmpty()) {
            // Copies the legacy e_mail field into email, so code that reads email sees the
            // migrated address.
            model.email = model.e_mail
        }
        // Any exception thrown while restoring the flags or the filter file also falls through to
        // the file-cache branch, even though the legacy entry is already blanked.
        restorePreferences(model)
        model
    } catch (e: Exception) {
        // The triple holds the folder name, the key and the cache directory of the user cache
        // entry, which changeUser writes on every update.
        val keyName = CacheKey.userCache().run {
            val folder = dirName
            Triple(folder, key, CacheManager.getCacheDir(folder))
        }
        // If CacheManager.fileName gives null, a random UUID is used as the name; no such file
        // exists, so the branch yields a null user.
        val seed = CacheManager.fileName(keyName.second) ?: UUID.randomUUID().toString()
        var data: User? = null
        try {
            val file = File(keyName.third, seed)
            if (file.exists()) {
                // Reads the whole file into a buffer sized from available(), decrypts it with the
                // CacheManager key and IV, and parses the JSON as User.
                FileInputStream(file).use { fileInputStream ->
                    val buffer = ByteArray(fileInputStream.available())
                    fileInputStream.read(buffer)
                    val aesCipher = AesCipher(CacheManager.aesKey(), CacheManager.aesIv())
                    data = Gson().fromJson(String(aesCipher.decrypt(buffer)), User::class.java)
                }
            }
        } catch (e: Exception) {
            // A read, decrypt or parse failure deletes the entry, so the next start does not retry
            // the same file; user is then null.
            CacheManager.delete(keyName.first, keyName.second)
            e.printStackTrace()
        }

        data
    }

    /**
     * Takes the first cached profile for the restored user. On a cache miss it starts a fetch
     * whose result this initializer does not assign, so profile stays null until saveProfile runs.
     */
    private var profile: Pair<UserProfile, UserDetail>? = user?.let {
        UserProfileRequest(it.user_id).readListFromCache().firstOrNull() ?: run {
            UserProfileRequest(it.user_id).requestList()
                .catchError()
                .subscribe()
                .addTo(disposables)
            null
        }
    }

    /**
     * Filled by requestStateInfo and reloadSession, and cleared on sign-out. Several methods below
     * mutate its fields in place.
     */
    private var state: StateInfo? = null
    private var flag: Boolean = false
    private var showAds: ShowAds? = null
    /**
     * Per-account preference store keyed by user id. It is null while signed out and is replaced
     * in changeUser when the id changes.
     */
    private var prefs = user?.user_id?.let { PreferenceStore(it) }
    fun getUser(): User? = user

    /**
     * Central setter for user; every change, sign-out included, passes through here.
     */
    private fun changeUser(new: User?) {
        // Runs before the equality check. Example: old id "5" and new null gives "5" != null, so
        // the subscriptions are disposed; with both users null the ids match and nothing is
        // cleared.
        if (user?.user_id != new?.user_id) {
            disposables.clear()
        }

        // An update equal to the current user posts no events, writes no cache and makes no
        // requests.
        if (user == new) return

        // Sign-out path. user is nulled before setShowAds(null), so isVip() is false there; a
        // non-null showAds therefore becomes null and posts ShowAdsEvent.
        new ?: run {
            user = null
            setState(null)
            setShowAds(null)

            prefs = null

            CacheKey.userCache().clear()
            UnreadBadgeManager.clearAll()
            LogoutEvent.post()
            return
        }

        val oldId = user?.user_id
        val oldType = user?.type

        user = new

        // Posts only when a previous type existed and differs. "b" to "d" posts; a first sign-in,
        // where oldType is null, does not.
        if (oldType != null && oldType != new.type) {
            RefreshEvent.post()
        }

        // Per-account setup runs only when the user id changes: a fresh prefs store, location
        // seeding, state and ads requests, a badge refresh, and the account's sugar, premium and
        // super like lists (those the start fetched belong to the one signed in then).
        if (oldId != new.user_id) {
            prefs = PreferenceStore(new.user_id)
            //location
            if (LocationHelper.location == null) {
                // Only used when no location is known yet. Coordinates that do not parse or equal
                // 0.0 are skipped: latitude "" gives null and "0" gives 0.0, so neither is used.
                val lati = new.latitude.toDoubleOrNull()
                val longi = new.longitude.toDoubleOrNull()
                if (lati != null && lati != 0.0 && longi != null && longi != 0.0) {
                    LocationHelper.location = LatLng(lati, longi)
                }
            }
            requestStateInfo().subscribe().addTo(disposables)
            GetShowAdsRequest().request()
                .subscribe().addTo(disposables)
            UnreadBadgeManager.refreshAll()
            SugarRequest.requestList().subscribe().addTo(disposables)
            VipPriceRequest.requestList().subscribe().addTo(disposables)
            SuperLikePriceRequest.requestList().subscribe().addTo(disposables)
        }
        // Runs on every accepted change, not only on an account switch.
        IMUtil.connectIfLoggedIn().subscribe().addTo(disposables)
        // Writes the JSON to the user cache entry that the initializer's fallback branch reads on
        // the next start.
        CacheKey.userCache().save(gson.toJson(new))
        Logger.debug("                 " + new.user_id)
        UserUpdatedEvent(new).post()
        IMUtil.setCurrentUser()
        // Posted on every change while VIP, not only when VIP is first gained.
        if (new.isVip()) {
            RemoveAllAdsEvent.post()
        }
    }

    /**
     * Fetches the beauty verify info and applies three of its fields through changeUserWith. It
     * also caches the result under the folder "GetBeautyVerifyInfo"+user id with key
     * "get_beauty_verify", the same scheme getIncomeVerifyInfo uses. The user id is read when the
     * response arrives.
     */
    private fun updateBeautyVerify() {
        user?.let {
            //beauty
            GetBeautyVerifyInfo().request()
                .catchError()
                .subscribe { beautyVerifyInfo ->
                    changeUserWith {
                        it.change_beauty_verify_state = beautyVerifyInfo.change_beauty_verify_state
                        it.beauty_verify_is_disabled = beautyVerifyInfo.beauty_verify_is_disabled
                        it.is_verify = beautyVerifyInfo.is_verify
                    }
                    CacheManager.writeToCache(
                        GetBeautyVerifyInfo::class.java.simpleName + user?.user_id,
                        "get_beauty_verify", beautyVerifyInfo
                    )
                }
                .addTo(disposables)
        }
    }

    private fun refreshVerifyState() {
        user?.let {
            updateBeautyVerify()
        }
    }

    /**
     * Moves four booleans from default SharedPreferences, where each key has the user id appended,
     * into the PreferenceStore under plain keys. A missing key becomes false. Each flag uses its
     * own editor and apply().
     */
    private fun restorePreferences(model: User) {
        val userPrefs = PreferenceStore(model.user_id)
        val oldPrefs = PreferenceManager.getDefaultSharedPreferences(appContext())
        userPrefs.edit().run {
            putBoolean(
                "SugatTips",
                oldPrefs.getBoolean("SugatTips" + model.user_id, false)
            )
            apply()
        }
        userPrefs.edit().run {
            putBoolean(
                "Traceless",
                oldPrefs.getBoolean("Traceless" + model.user_id, false)
            )
            apply()
        }
        userPrefs.edit().run {
            putBoolean(
                "BlokeMessage",
                oldPrefs.getBoolean("BlokeMessage" + model.user_id, false)
            )
            apply()
        }
        userPrefs.edit().run {
            putBoolean(
                "ControlSeeYout",
                oldPrefs.getBoolean("ControlSeeYout" + model.user_id, false)
            )
            apply()
        }
        // Builds the path cacheDir/cache/<user_id>/<fileName("KeySudyFilter")>.
        val keyName = File(appContext().cacheDir, "cache").run {
            val userFolder = File(this, model.user_id)
            File(userFolder, CacheManager.fileName("KeySudyFilter"))
        }
        if (keyName.exists()) {
            // Decrypts with the same key and IV as the user cache and parses SudyFilterModel. The
            // result is saved into that user's filter cache.
            val sudyFilter = FileInputStream(keyName).use { stream ->
                val byteArray = ByteArray(stream.available())
                stream.read(byteArray)
                gson.fromJson(
                    String(
                        AesCipher(
                            CacheManager.aesKey(),
                            CacheManager.aesIv()
                        ).decrypt(byteArray)
                    ),
                    SudyFilterModel::class.java
                )
            }
            CacheKey.filterCache(model.user_id).save(sudyFilter)
        }

    }

    /**
     * Status fields are strings. Each check below compares against one fixed code and returns
     * false when signed out.
     */
    fun isCertified(): Boolean = user?.is_certified == "2"

    fun isCertifiedOther(): Boolean = user?.is_certified == "3"

    fun isTypeD(): Boolean = user?.type == "d"

    /**
     * False when signed out or when type is null or empty.
     */
    fun hasType(): Boolean = user?.type?.isNotEmpty() ?: false

    fun isMale(): Boolean = user?.sex == "1"

    fun isFlagSet(): Boolean = flag

    fun hasUserId(): Boolean = user?.user_id?.isNotEmpty() ?: false

    fun shouldShowAds(): Boolean {
        Logger.debug("show ${isVip()}  ${showAds?.is_show_ads}")
        // A showAds not loaded yet (null) counts as showing. Example: not VIP and showAds null
        // gives true; is_show_ads "0" gives false.
        if (isVip() || showAds?.is_show_ads == "0") return false
        return true
    }

    /**
     * Counts as a third-party login if both stored keys are non-empty or the server state has
     * is_third_user "1".
     */
    fun isThirdUserLogin(): Boolean =
        (AppPrefs.getString("thirdUserId").isNotEmpty()
                && AppPrefs.getString(
            "thirdUserPlatform"
        ).isNotEmpty()) || state?.is_third_user == "1"

    fun isVerified(): Boolean = user?.is_verify == "2"

    /**
     * True if is_verify is "0" or state has beauty_verify_is_disabled "1". hideVerify sets the
     * user-side half of this.
     */
    fun isBeautyVerifyPassed(): Boolean = (user?.is_verify == "0" || state?.beauty_verify_is_disabled == "1")

    fun isVerifyRejected(): Boolean = user?.is_verify == "3"

    fun isVip(): Boolean = user?.isVip() ?: false

    /**
     * Credentials are cleared first. changeUser(null) then posts LogoutEvent before the IM logout
     * and the app reset.
     */
    fun logout() {
        clearCredentials()
        changeUser(null)
        IMUtil.logout2()
        AppInitializer.reset()
    }

    fun passByAdmin() {
        changeUserWith { it.is_certified = "2" }
        CertifiedByServer.post()
    }

    fun purchaseVipFailed() {
        // VIP fields change on the copy, but the two view counters change in place on the shared
        // state object. A fresh login request follows after the failure event.
        changeUserWith {
            it.vip_expiry_date = ""
            it.is_vip = "0"
            getState()?.contact_remaining_views = "0"
            getState()?.secret_remaining_views = "0"
        }
        BecomeVipFailure.post()
        LoginRequest().request().catchError().subscribe().addTo(disposables)
    }

    /**
     * Each login emission starts a state request and an ads request. The lambda's user is the
     * response, not the field, and VIP events are posted based on it.
     */
    fun loginAndRefresh() {
        //刷新user信息

        LoginRequest().request().catchError()
            .doOnNext { user ->
                //state
                requestStateInfo().catchError().subscribe().addTo(disposables)
                if (user.isVip()) {
                    RemoveAllAdsEvent.post()
                    BecomeVip.post()
                }
                GetShowAdsRequest().request()
                    .subscribe().addTo(disposables)
            }.subscribe().addTo(disposables)

    }

    /**
     * All side effects sit in doOnNext, so they happen only when a caller subscribes. Two flags
     * are mirrored into the per-user store under the same keys restorePreferences writes; this is
     * skipped while prefs is null.
     */
    fun requestStateInfo(): Observable<StateInfo> = StateInfoRequest().request().doOnNext { newState ->
        setState(newState)
        prefs?.edit()?.run {
            putBoolean("BlokeMessage", newState.blockmessage_is_open == "1")
            apply()
        }
        prefs?.edit()?.run {
            putBoolean("ControlSeeYout", newState.is_open_control_who_see_you == "1")
            apply()
        }
        StateUpdatedEvent.post()
    }

    fun revealVerify() {
        // Two separate updates, so changeUser runs twice and UserUpdatedEvent is posted twice.
        changeUserWith { it.beauty_verify_is_disabled = "0" }
        changeUserWith { it.is_verify = "2" }
        VerifyStateEvent.post()
    }

    fun savePassword(password: String) {
        // At most one kind of credential is stored: this wipes any third-party id and platform
        // before the password is written.
        clearCredentials()
        AppPrefs.edit().run {
            // The password is encrypted with pwdAes and then Base64-encoded with DEFAULT flags.
            putString("sudy", Base64.encodeToString(pwdAes.encrypt(password), Base64.DEFAULT))
            apply()
        }
    }

    fun saveThirdUser(platform: String, id: String) {
        // Clears any stored password before the id and platform are written. Each key gets its own
        // editor.
        clearCredentials()
        AppPrefs.edit().run {
            putString("thirdUserId", id)
            apply()
        }
        AppPrefs.edit().run {
            putString("thirdUserPlatform", platform)
            apply()
        }
    }

    fun setCoins(coins: Int) {
        CoinManager.updateCoins(coins.toString())
    }

    fun setFlag(boolean: Boolean) {
        flag = boolean
    }

    fun getState() = state

    fun setState(stateResponse: StateInfo?) {
        state = stateResponse
    }

    fun setSuperLikeCount(superLikeCount: String) {
        // Does nothing while state is null; getSuperLikeCount then reports "0".
        state?.super_like_count = superLikeCount
    }

    fun getSuperLikeCount(): String {
        return state?.super_like_count ?: "0"
    }

    fun becomeVip(date: String) {
        changeUserWith {
            it.vip_expiry_date = date
            it.is_vip = "1"
        }
        // Marks ads off. setShowAds posts RemoveAllAdsEvent only if the previous value differed.
        setShowAds(ShowAds("0"))
        BecomeVip.post()
    }

    fun saveProfile(new: Pair<UserProfile, UserDetail>?) {
        // While signed out the profile is keyed by the empty id "". A null argument skips the
        // detail save and clears profile.
        val cache = ProfileCacheRequest(user?.user_id ?: "").cache
        cache?.save(new?.first)
        new?.second?.let {
            UserDetailRepository.save(user?.user_id ?: "", it)
        }
        profile = new
    }

    fun getProfile() = profile

    fun changeUserWith(action: (User) -> Unit) {
        // Does nothing while signed out. action edits a copy from user.copy(), and changeUser then
        // compares that copy with the current user.
        val c = user?.copy() ?: return
        action(c)
        Logger.debug("${c.user_id}")
        changeUser(c)
    }

    fun setShowAds(stateResponse: ShowAds?) {
        // Acts only on a change. "0" removes ads; any other value, null included, shows ads unless
        // the user is VIP.
        if (showAds != stateResponse) {
            showAds = stateResponse
            Logger.debug("===== $stateResponse")

            if (showAds?.is_show_ads == "0") {
                RemoveAllAdsEvent.post()
            } else if (!UserService.isVip()) {
                ShowAdsEvent.post()
            }
        }
    }

    fun acceptUser(user: User?): Boolean {

        // Rejects a user that has a type and id but a mismatched pair: isDaddy() with sex "1", or
        // not isDaddy() with sex "0". Example: daddy with sex "1" sets kicked-out, logs out, posts
        // GenderMismatchEvent and returns false. A null user goes to changeUser(null), which signs
        // out, and returns true.
        return if (user != null && user.type != "" && user.user_id != "" && ((user.isDaddy() && user.sex == "1") || (!user.isDaddy() && user.sex == "0"))) {
            LoginRequest.setKickedOut(true)
            logout()
            GenderMismatchEvent.post()
            false
        } else {
            changeUser(user)
            true
        }
    }

    fun changeVerifyFailed() {
        changeUserWith { it.change_beauty_verify_state = "3" }
        refreshVerifyState()
    }

    /**
     * Writes empty strings rather than removing keys. isThirdUserLogin treats empty as absent.
     */
    fun clearCredentials() {
        AppPrefs.edit().run {
            putString("sudy", "")
            apply()
        }
        AppPrefs.edit().run {
            putString("thirdUserId", "")
            apply()
        }
        AppPrefs.edit().run {
            putString("thirdUserPlatform", "")
            apply()
        }
    }

    fun loadCoins() {
        CoinManager.loadCoinNumber().subscribe().addTo(disposables)
    }

    fun isCommentRestricted(): Boolean {
        user?.let {
            val ui = it
            val str = if (isTypeD()) parameters.moments_comment_restricted_d else parameters.moments_comment_restricted_b
            // Requires is_certified "2", plus VIP, verified, or the type-specific parameter equal
            // to "0"; type "d" reads the _d parameter and every other type reads _b.
            return ui.is_certified == "2" && (isVip() || isVerified() || str == "0")
        }
        return false
    }

    fun fetchUser() {
        // The login result is applied through changeUser, so an account switch triggers the full
        // per-account setup.
        LoginRequest().request().catchError().subscribe { changeUser(it) }
            .addTo(disposables)
    }

    fun isFullyVerified(): Boolean =
        user?.let { it.is_certified == "2" && (it.is_verify == "2" || isVip()) }
            ?: false

    fun isCertifiedEmail(): Boolean =
        user?.let { it.is_certified_email == "1" } ?: false

    fun verify(full: Boolean) {
        // Sets "2" for full and "1" otherwise, then fetches the server's verify info.
        changeUserWith { it.is_verify = if (full) "2" else "1" }
        refreshVerifyState()
    }

    /**
     * A non-numeric coin string counts as 0.
     */
    fun getCoinCount(): Int = CoinManager.currentCoins().toIntOrNull() ?: 0

    fun verifyFailed() {
        changeUserWith { it.is_verify = "3" }
        VerifyStateEvent.post()
    }

    fun decrementContactViews() {
        // Floors at zero, e.g. "3" becomes "2", while "0", "" and "abc" all become "0". state is
        // changed in place, and nothing happens while it is null.
        val v = (state?.contact_remaining_views?.toIntOrNull() ?: 0).run {
            if (this > 0) (this - 1).toString() else "0"
        }
        state?.let {
            it.contact_remaining_views = v
        }
    }

    /**
     * Maps sex_filter "3" to "0" and "2" to "1"; anything else, a signed-out user included, gives
     * "".
     */
    fun getSexFilter(): String = when (user?.sex_filter) {
        "3" -> "0"
        "2" -> "1"
        else -> ""
    }

    fun decrementSecretViews() {
        // Same floor-at-zero rule as for contact views.
        val v = (state?.secret_remaining_views?.toIntOrNull() ?: 0).run {
            if (this > 0) (this - 1).toString() else "0"
        }
        state?.let {
            it.secret_remaining_views = v
        }
    }


    /**
     * Cache first. While the cached file decrypts, no request is made, and the value is emitted
     * through just() without httpScheduler or catchError. Those operators and the cache write
     * apply only to the network branch.
     */
    fun getIncomeVerifyInfo(): Observable<IncomeVerifyInfo> {
        val folder = GetIncomeVerifyInfo::class.java.simpleName + user?.user_id
        val cacheDir = CacheManager.getCacheDir(folder)
        // A null file name gives a random one that never exists, which forces the network branch.
        val seed = CacheManager.fileName("get_income_verify") ?: UUID.randomUUID().toString()
        val file = File(cacheDir, seed)
        var cached: IncomeVerifyInfo? = null
        try {
            if (file.exists()) {
                FileInputStream(file).use { fileInputStream ->
                    val buffer = ByteArray(fileInputStream.available())
                    fileInputStream.read(buffer)
                    val aesCipher = AesCipher(CacheManager.aesKey(), CacheManager.aesIv())
                    cached = Gson().fromJson(String(aesCipher.decrypt(buffer)), IncomeVerifyInfo::class.java)
                }
            }
        } catch (e: Exception) {
            // A broken cache file is deleted, so the network branch runs and writes a new one.
            CacheManager.delete(folder, "get_income_verify")
            e.printStackTrace()
        }

        val p = cached?.just() ?: GetIncomeVerifyInfo().request()
            .doOnNext {
                CacheManager.writeToCache(
                    GetIncomeVerifyInfo::class.java.simpleName + user?.user_id,
                    "get_income_verify",
                    it
                )
            }
            .run { httpScheduler() }.run { catchError() }

        return p
    }

    fun isTypeB(): Boolean = user?.type == "b"

    fun voteOut() {
        changeUserWith { it.is_certified = "3" }
        UserVoteOut.post()
    }

    /**
     * Builds IM profile info from user id, real name and avatar URI; null while signed out.
     */
    fun getImUserInfo(): UserInfo? = user?.let { UserInfo(it.user_id, it.realname, Uri.parse(it.avatar)) }


    /**
     * True for is_certified "0", or for a user with an id but no type.
     */
    fun needsCertification(): Boolean = user?.is_certified == "0" || (hasUserId() && !hasType())

    fun getPrefs() = prefs

    fun getStrictMessagePermission(): MessagePermission = user?.let {
        // The block minutes are the larger of the state's messageForbidden() and the device value;
        // the device value alone is used when state is null. Any positive value wins over every
        // other rule.
        val minutes = state?.run { messageForbidden().coerceAtLeast(DeviceRequest.forbiddenMinutes()) }
            ?: DeviceRequest.forbiddenMinutes()
        when {
            minutes > 0 -> MessagePermission.TimedPrivilege(minutes)
            isTypeD() -> when {
                // Strict rules: a certified "d" user also needs VIP, while others need VIP or
                // verification. Example: certified, type "b", not VIP but verified gives Allowed.
                isCertified() -> if (isVip()) MessagePermission.Allowed else MessagePermission.NoVip
                isVip() -> MessagePermission.ReviewPending
                else -> MessagePermission.NoVip
            }
            isCertified() -> if (isVip() || isVerified()) MessagePermission.Allowed else MessagePermission.NoVip
            isVip() -> MessagePermission.ReviewPending
            else -> MessagePermission.NoVip
        }
    } ?: MessagePermission.NoVip

    fun getBasicMessagePermission(): MessagePermission = user?.let {
        val minutes = state?.run { messageForbidden().coerceAtLeast(DeviceRequest.forbiddenMinutes()) }
            ?: DeviceRequest.forbiddenMinutes()
        when {
            minutes > 0 -> MessagePermission.TimedPrivilege(minutes)
            isTypeD() -> when {
                // Basic rules: any certified user is Allowed, whatever the type.
                isCertified() -> MessagePermission.Allowed
                isVip() -> MessagePermission.ReviewPending
                else -> MessagePermission.NoVip
            }
            isCertified() -> MessagePermission.Allowed
            isVip() -> MessagePermission.ReviewPending
            else -> MessagePermission.NoVip
        }
    } ?: MessagePermission.NoVip

    fun getMessagePermission(): MessagePermission = user?.let {
        val minutes = state?.run { messageForbidden().coerceAtLeast(DeviceRequest.forbiddenMinutes()) }
            ?: DeviceRequest.forbiddenMinutes()
        when {
            minutes > 0 -> MessagePermission.TimedPrivilege(minutes)
            isTypeD() -> when {
                // A certified "d" user needs VIP here, while any other certified user is Allowed
                // without VIP or verification.
                isCertified() -> if (isVip()) MessagePermission.Allowed else MessagePermission.NoVip
                isVip() -> MessagePermission.ReviewPending
                else -> MessagePermission.NoVip
            }
            isCertified() -> MessagePermission.Allowed
            isVip() -> MessagePermission.ReviewPending
            else -> MessagePermission.NoVip
        }
    } ?: MessagePermission.NoVip

    fun hideVerify() {
        // The me tab opens the verified screen (to reveal again) for a hidden badge.
        changeUserWith { it.beauty_verify_is_disabled = "1" }
        // Second separate update, so UserUpdatedEvent is posted twice.
        changeUserWith { it.is_verify = "0" }
        HideVerifyEvent.post()
    }

    /**
     * Signed in, it chains a login and then a profile fetch, reconnects IM, reloads coins and
     * badges, and restores state and ads from the request caches instead of the network. It does
     * not call changeUser. setShowAds may post an ads event.
     */
    fun reloadSession() {
        user?.let {
            LoginRequest().request()
                .flatMap {
                    UserProfileRequest(it.user_id).requestList()
                }.catchError().subscribe().addTo(disposables)
            IMUtil.connectIfLoggedIn().subscribe().addTo(disposables)
            CoinManager.loadCoinNumber().subscribe().addTo(disposables)

            UnreadBadgeManager.refreshAll()
            MessageManager.listen()
            setState(StateInfoRequest().readFromCache())
            setShowAds(GetShowAdsRequest().readFromCache())
            Logger.debug("Userservice  ${state}   $showAds")
        } ?: run {
            // Signed-out branch: ends the IM session and clears badges, state and ads without
            // posting LogoutEvent.
            IMUtil.logout2()
            UnreadBadgeManager.clearAll()
            setState(null)
            setShowAds(null)
        }
    }


}

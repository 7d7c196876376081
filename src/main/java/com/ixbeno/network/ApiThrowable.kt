/*
 * Turns an API error code into a Throwable whose message is resolved once, in the constructor, by
 * buildMessage. Code 50069 triggers login-flag and event side effects and gives an empty message.
 * 404 maps to the no-internet text. Other codes look up an err_<code> string resource and fall
 * back to the supplied info. json re-serialises the error as a response-shaped object, and isShow
 * lets callers hide the non-VIP refresh error.
 */
package com.ixbeno.network

import com.torririx.base.util.ex.EventBus
import com.torririx.base.util.ex.ResourceUtils
import com.sudy.cougar.R
import com.ixbeno.network.request.login.LoginRequest
import com.ixbeno.utils.GenderMismatchEvent
import com.ixbeno.utils.ex.appContext
import org.json.JSONObject

class ApiThrowable(val code: String, info: String? = null) : Throwable(buildMessage(code, info)) {
    companion object {
        const val userRefreshNotVip = "-3"  //--用户非vip，不能刷新
        const val purchaseFailed = "-2"      //--购买失败
        const val userNotFound = "-1"      //--用户不存在
        const val serverError = "0" //--服务器错误
        const val BANNED_USER = "50048"//-- 已封禁用户

        const val MOMENTS_KEYWORD = "50060"
        const val CAPTCHA_EXPIRED = "50023" //---验证码过期
        const val EMAIL_NOT_EXIST = "50005"//-- 邮箱不存在
        const val PASSWORD_WRONG = "50002" //--邮箱或者密码错误
        const val EMAIL_REGISTED = "50062"//--邮箱已被注册
        const val PROOF_ERROR = "50044"
        const val EMAIL_REGISTER = "50003"
        const val WRONG_CAPTCHA = "50021"//---验证码错误

        const val PROFILE_UNENABLE = "50081"
        const val ME_BLOCK_THIS_USER = "50058"//--你已经加入黑名单,把对方从黑名单中移除才能继续操作（我把对方加入了）
        const val OTHER_BLOCK_ME = "50053"//--你已经加入黑名单（别人把我加了）
        const val BLOCK_USER_LIKE = "50046"//--拉黑对方,不能打招呼(分享)
        const val BLOCK_USER_COMMENT = "50047"//--拉黑对方,不能评论他
        const val DEACTIVATE_USER = "50049"//--已注销
        const val needCoinsToView = "50039" //--查看其它用户主页
        const val NetWorkError = "404" //--没网

        fun buildMessage(code: String, info: String?): String {
            return when (code) {
                "50069" -> {
                    // These side effects run every time an ApiThrowable with this code is
                    // constructed, even if it is never thrown.
                    LoginRequest.setFlag(true)
                    EventBus.post(GenderMismatchEvent)
                    ""
                }
                NetWorkError ->
                    ResourceUtils.getString(R.string.oops_no_internect)
                else -> {
                    //--50064 沿用 50002 的错误描述
                    val errorCode = if (code == "50064") "50002" else code
                    // For example, code "50021" looks up err_50021. getIdentifier returns 0 when
                    // no such resource exists.
                    val resId = appContext().resources.getIdentifier("err_$errorCode", "string", appContext().packageName)
                    if (resId == 0) {
                        info ?: ResourceUtils.getString(R.string.oops_no_internect)
                    } else {
                        ResourceUtils.getString(resId)
                    }
                }
            }
        }
    }

    /**
     * The code is inserted without quotes, so "-3" becomes the number -3, while the message is
     * escaped with JSONObject.quote.
     */
    val json: String
        get() = "{\"code\":$code,\"message\":${JSONObject.quote(message)},\"data\":{}}"

    val isShow: Boolean
        get() {
            return code != userRefreshNotVip
        }
}

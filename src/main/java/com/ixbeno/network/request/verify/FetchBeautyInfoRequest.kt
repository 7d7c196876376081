/*
 * Fetches a BeautyVerifyInfo from GetBeautyVerifyInfo through BaseRequest, with checkUser turned
 * on.
 */
package com.ixbeno.network.request.verify

import com.ixbeno.content.request.GetBeautyVerifyInfo
import com.ixbeno.content.response.BeautyVerifyInfo
import com.ixbeno.network.base.BaseRequest

class FetchBeautyInfoRequest : BaseRequest<BeautyVerifyInfo>(GetBeautyVerifyInfo()) {

    override val checkUser = true
}

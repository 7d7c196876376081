package com.ixbeno.content.response

import com.ixbeno.content.BaseContent
import java.io.Serializable

/**
 * One contact entry: contact_info_type is the kind ("1" email ... "7" QQ, else phone), value the
 * account. Serializable because lists of it go into intent extras.
 */
data class ContactInfo(var contact_info_type: String = "", var value: String = "") : BaseContent(), Serializable

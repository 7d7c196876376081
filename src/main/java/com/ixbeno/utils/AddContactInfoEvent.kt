package com.ixbeno.utils

import com.ixbeno.content.response.ContactInfo

/** The contact infos the user has just saved. */
data class AddContactInfoEvent(val infos: List<ContactInfo>)

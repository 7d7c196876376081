package com.torririx.base.facebook

/** The Facebook account a sign-in reports: its id and its name. */
data class FacebookUser(val id: String, val name: String)

package com.ixbeno.utils

/** Invite the viewed user to verify. */
object InviteUserToVerify

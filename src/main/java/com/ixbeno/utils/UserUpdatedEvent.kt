package com.ixbeno.utils

import com.ixbeno.content.response.User

/** The current user changed or was edited. */
data class UserUpdatedEvent(val user: User)

package com.ixbeno.utils

/** The signed-in user's type changed: lists of users of the other type start over. */
object UserTypeChanged

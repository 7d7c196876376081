package com.ixbeno.utils

/** The profile was edited while under review. */
object EditUnavaibleProfile

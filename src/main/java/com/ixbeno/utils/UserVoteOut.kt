package com.ixbeno.utils

/** The account was voted out. */
object UserVoteOut

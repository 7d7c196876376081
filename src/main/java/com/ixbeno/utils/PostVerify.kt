package com.ixbeno.utils

/** A verification was submitted. */
object PostVerify

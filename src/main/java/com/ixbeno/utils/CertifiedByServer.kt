package com.ixbeno.utils

/** The server marked the current user as certified. */
object CertifiedByServer

package com.ixbeno.utils

/** A contact info dialog is about to show. */
object ShowContactInfoDialog

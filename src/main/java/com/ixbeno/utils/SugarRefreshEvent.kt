package com.ixbeno.utils

/** Sugar lists reset their selection. */
object SugarRefreshEvent

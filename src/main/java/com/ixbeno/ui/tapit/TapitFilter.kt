package com.ixbeno.ui.tapit

import com.adgvcxz.IModel

/** The tap-it filter, kept per user: ages, and the distance in km (past 1000, any distance). */
data class TapitFilter(var minAge: Int = 18, var maxAge: Int = 80, var distance: Int = 1010) : IModel

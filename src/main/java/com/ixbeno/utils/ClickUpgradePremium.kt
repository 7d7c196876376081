package com.ixbeno.utils

/** A list item asks for the premium dialog. */
data class ClickUpgradePremium(val showAll: Boolean)
